/*
 * Immutable settings shared by one pixel-light strip. The compact constructor clamps every number
 * into range and normalizes both colors. read builds through that constructor, so decoded values
 * are clamped too, and write and read handle the fields in declaration order.
 */
package com.example.stagebox.pixel;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

public record PixelLightSettings(
        boolean active,
        boolean syncWithSpeaker,
        int mode,
        int mainColorRgb,
        int secondaryColorRgb,
        int speedPercent,
        int brightnessPercent,
        boolean reverse,
        int tailLength
) {
    public PixelLightSettings {
        // Clamped to 0..6, so a mode of 9 becomes 6 (COMET), unlike PixelLightMode.byId, which
        // would give SOLID.
        mode = Mth.clamp(mode, 0, PixelLightMode.values().length - 1);
        mainColorRgb = normalizeColor(mainColorRgb);
        secondaryColorRgb = normalizeColor(secondaryColorRgb);
        // A speed of 0 becomes 1, brightness runs 0..100 and tail length runs 1..200.
        speedPercent = Mth.clamp(speedPercent, 1, 1000);
        brightnessPercent = Mth.clamp(brightnessPercent, 0, 100);
        tailLength = Mth.clamp(tailLength, 1, 200);
    }

    public static PixelLightSettings defaults() {
        // The two colors equal the values of CYAN and PINK.
        return new PixelLightSettings(false, false, PixelLightMode.SOLID.ordinal(), 0x32F6FF, 0xFF4FA3, 50, 100, false, 6);
    }

    public PixelLightSettings withActive(boolean active) {
        return new PixelLightSettings(active, syncWithSpeaker, mode, mainColorRgb, secondaryColorRgb,
                speedPercent, brightnessPercent, reverse, tailLength);
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.writeBoolean(syncWithSpeaker);
        buf.writeVarInt(mode);
        // Colors are written as full ints, since the rainbow marker sits above the 24 RGB bits.
        buf.writeInt(mainColorRgb);
        buf.writeInt(secondaryColorRgb);
        buf.writeVarInt(speedPercent);
        buf.writeVarInt(brightnessPercent);
        buf.writeBoolean(reverse);
        buf.writeVarInt(tailLength);
    }

    public static PixelLightSettings read(FriendlyByteBuf buf) {
        return new PixelLightSettings(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readVarInt());
    }

    private static int normalizeColor(int color) {
        // Keeps the rainbow marker whole and strips all other bits above 24, so 0xFF112233 becomes
        // 0x112233 and 0x1000001 becomes 0x000001.
        return PixelLightColor.isRainbow(color) ? color : color & 0xFFFFFF;
    }
}
