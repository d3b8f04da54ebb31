/*
 * Lists the smoke machine's emission modes, each with its translation key suffix and whether the
 * frequency setting applies. Settings store a mode as its ordinal, and byId turns any id outside 0
 * to 1 into CONTINUOUS.
 */
package com.example.stagebox.smoke;

public enum SmokeMachineMode {
    CONTINUOUS("continuous", false),
    PULSE("pulse", true);

    private static final SmokeMachineMode[] VALUES = values();

    private final String name;
    private final boolean usesFrequency;

    SmokeMachineMode(String name, boolean usesFrequency) {
        this.name = name;
        this.usesFrequency = usesFrequency;
    }

    public static SmokeMachineMode byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : CONTINUOUS;
    }

    public String translationKey() {
        return "gui.stagebox.smoke_mode_" + name;
    }

    // Pulse modes emit in bursts whose rate follows the frequency setting.
    public boolean usesFrequency() {
        return usesFrequency;
    }
}
