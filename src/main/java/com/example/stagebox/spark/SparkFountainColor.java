/*
 * Lists the spark fountain's colour choices, each with a translation key suffix and a 24-bit RGB
 * swatch value. Settings keep the colour as its ordinal, so reordering the constants changes what
 * stored ids mean, and byId turns any id outside 0 to 6 into GOLD.
 */
package com.example.stagebox.spark;

public enum SparkFountainColor {
    GOLD("gold", 0xFFC940),
    WHITE("white", 0xF2F6FF),
    RED("red", 0xFF4B3A),
    BLUE("blue", 0x4FA8FF),
    GREEN("green", 0x62FF9A),
    PURPLE("purple", 0xB077FF),
    // A random hue per spark; rgb is only the swatch colour and stays 24-bit.
    RAINBOW("rainbow", 0xFF4FA3);

    private static final SparkFountainColor[] VALUES = values();

    private final String name;
    private final int rgb;

    SparkFountainColor(String name, int rgb) {
        this.name = name;
        this.rgb = rgb;
    }

    public static SparkFountainColor byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : GOLD;
    }

    public int rgb() {
        return rgb;
    }

    public String translationKey() {
        return "gui.stagebox.spark_color_" + name;
    }
}
