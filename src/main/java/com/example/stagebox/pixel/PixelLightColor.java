/*
 * A palette of pixel-light colors that the editor cycles through, each stored as a packed int:
 * nine plain 24-bit RGB values and RAINBOW, a marker outside the 24-bit range. nextRgb steps
 * through the entries in declaration order, and isRainbow recognises the marker.
 */
package com.example.stagebox.pixel;

import java.util.Locale;

// RAINBOW's rgb() is 0 (its flag sits in bit 24), so the editor's masked lookup also finds it.
public enum PixelLightColor {
    WHITE(0xFFFFFF),
    RED(0xFF4141),
    ORANGE(0xFF9A32),
    YELLOW(0xFFD966),
    GREEN(0x62FF9A),
    CYAN(0x32F6FF),
    BLUE(0x42D9FF),
    PURPLE(0xB077FF),
    PINK(0xFF4FA3),
    RAINBOW(PixelLightColor.RAINBOW_VALUE);

    public static final int RAINBOW_VALUE = 0x1000000;
    private static final PixelLightColor[] VALUES = values();

    private final int value;

    PixelLightColor(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public int rgb() {
        return this.value & 0xFFFFFF;
    }

    public String translationKey() {
        // For example, RED gives "gui.stagebox.pixel_color_red".
        return "gui.stagebox.pixel_color_" + name().toLowerCase(Locale.ROOT);
    }

    // The first entry when none matches.
    public static int nextRgb(int currentRgb) {
        for (int i = 0; i < VALUES.length; i++) {
            // Matches the full value, so 0x1000000 finds RAINBOW and steps to WHITE, since (9 + 1)
            // % 10 wraps to 0.
            if (VALUES[i].value == currentRgb) {
                return VALUES[(i + 1) % VALUES.length].value;
            }
        }
        return VALUES[0].value;
    }

    public static boolean isRainbow(int rgb) {
        return rgb == RAINBOW_VALUE;
    }
}
