/*
 * Lists the spark fountain's two modes, each with its translation key suffix and whether the
 * frequency setting applies. A mode is stored as its ordinal, and byId turns any id outside 0 to 1
 * into FOUNTAIN.
 */
package com.example.stagebox.spark;

public enum SparkFountainMode {
    FOUNTAIN("fountain", false),
    BURST("burst", true);

    private static final SparkFountainMode[] VALUES = values();

    private final String name;
    private final boolean usesFrequency;

    SparkFountainMode(String name, boolean usesFrequency) {
        this.name = name;
        this.usesFrequency = usesFrequency;
    }

    public static SparkFountainMode byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : FOUNTAIN;
    }

    public String translationKey() {
        return "gui.stagebox.spark_mode_" + name;
    }

    // Burst modes fire in shots whose rate follows the frequency setting.
    public boolean usesFrequency() {
        return usesFrequency;
    }
}
