package com.example.stagebox.pixel;

import java.util.Locale;

/**
 * The palette the pixel editor cycles through.
 *
 * A settings colour is a 24-bit RGB value, or {@link #RAINBOW_VALUE} for the animated rainbow; that is the
 * value the device manager shows as rainbow. {@link #rgb()} gives the 24 colour bits of an entry, which for
 * RAINBOW are 0 (the flag sits in bit 24), so the editor's masked lookup also finds the rainbow entry.
 */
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

    /** The value stored in {@link PixelLightSettings}. */
    public int value() {
        return this.value;
    }

    public int rgb() {
        return this.value & 0xFFFFFF;
    }

    public String translationKey() {
        return "gui.stagebox.pixel_color_" + name().toLowerCase(Locale.ROOT);
    }

    /** The palette value after the one equal to {@code currentRgb}; the first entry when none matches. */
    public static int nextRgb(int currentRgb) {
        for (int i = 0; i < VALUES.length; i++) {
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
