/*
 * Seven animation modes for pixel lights, each flagging which optional settings it reads: the
 * secondary color, the direction and the tail length. byId turns a stored ordinal back into a
 * mode.
 */
package com.example.stagebox.pixel;

import java.util.Locale;

// The id stored in the settings is the ordinal.
public enum PixelLightMode {
    /**
     * Reordering these constants or inserting new ones changes the ids of stored settings.
     */
    SOLID(false, false, false),
    PULSE(false, false, false),
    STROBE(false, false, false),
    ALTERNATE(true, false, false),
    WAVE(true, true, false),
    CHASE(false, true, true),
    COMET(true, true, true);

    /**
     * Cached so that byId does not clone the array on each call.
     */
    private static final PixelLightMode[] VALUES = values();

    private final boolean usesSecondaryColor;
    private final boolean usesDirection;
    private final boolean usesTailLength;

    PixelLightMode(boolean usesSecondaryColor, boolean usesDirection, boolean usesTailLength) {
        this.usesSecondaryColor = usesSecondaryColor;
        this.usesDirection = usesDirection;
        this.usesTailLength = usesTailLength;
    }

    public static PixelLightMode byId(int id) {
        // Out-of-range ids such as -1 or 7 fall back to SOLID.
        return id >= 0 && id < VALUES.length ? VALUES[id] : SOLID;
    }

    public String translationKey() {
        return "gui.stagebox.pixel_mode_" + name().toLowerCase(Locale.ROOT);
    }

    public boolean usesSecondaryColor() {
        return this.usesSecondaryColor;
    }

    public boolean usesDirection() {
        return this.usesDirection;
    }

    public boolean usesTailLength() {
        return this.usesTailLength;
    }
}
