/*
 * Colour variants of the DJ controller, each pairing a packed 0xRRGGBB body colour with the
 * registry id that getRegistryId builds.
 */
package com.example.stagebox.block;

import java.util.Locale;

public enum DjControllerVariant {
    ORIGINAL(0x2A2D33),
    BLUE(0x3C6CFF),
    CYAN(0x32F6FF),
    GREEN(0x62FF9A),
    ORANGE(0xFF9A32),
    PINK(0xFF4FA3),
    PURPLE(0xB077FF),
    RED(0xFF4141),
    WHITE(0xF0F0F0),
    YELLOW(0xFFD966);

    private final int bodyColorRgb;

    DjControllerVariant(int bodyColorRgb) {
        this.bodyColorRgb = bodyColorRgb;
    }

    public String getRegistryId() {
        // ORIGINAL keeps the bare id, and the others append their name lower-cased under
        // Locale.ROOT: BLUE gives dj_controller_blue.
        return this == ORIGINAL ? "dj_controller" : "dj_controller_" + name().toLowerCase(Locale.ROOT);
    }

    public int getBodyColorRgb() {
        return bodyColorRgb;
    }
}
