/*
 * Maps each of the sixteen dye colours to a fixed RGB tint for speaker wires and returns it as
 * opaque ARGB.
 */
package com.example.stagebox.speaker;

import net.minecraft.world.item.DyeColor;

public final class SpeakerWireColors {
    private SpeakerWireColors() {
    }

    // Opaque ARGB: item tints in 1.21 need the alpha byte.
    public static int getRgb(DyeColor color) {
        // The switch names every DyeColor constant, so it needs no default branch.
        int rgb = switch (color) {
            case WHITE -> 0xF9FFFE;
            case ORANGE -> 0xF9801D;
            case MAGENTA -> 0xC74EBD;
            case LIGHT_BLUE -> 0x3AB3DA;
            case YELLOW -> 0xFED83D;
            case LIME -> 0x80C71F;
            case PINK -> 0xF38BAA;
            case GRAY -> 0x474F52;
            case LIGHT_GRAY -> 0x9D9D97;
            case CYAN -> 0x169C9C;
            case PURPLE -> 0x8932B8;
            case BLUE -> 0x3C44AA;
            case BROWN -> 0x835432;
            case GREEN -> 0x5E7C16;
            case RED -> 0xB02E26;
            case BLACK -> 0x1D1D21;
        };
        // Sets the alpha byte, e.g. RED 0xB02E26 becomes 0xFFB02E26.
        return 0xFF000000 | rgb;
    }
}
