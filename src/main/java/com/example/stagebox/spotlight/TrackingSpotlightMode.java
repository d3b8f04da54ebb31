/*
 * Lists the tracking spotlight's three modes. byId turns any id outside 0 to 2 into FIXED, and
 * each translation key ends in the lower-cased constant name, such as nearest_player.
 */
package com.example.stagebox.spotlight;

import java.util.Locale;

// The id stored in the settings is the ordinal.
public enum TrackingSpotlightMode {
    FIXED,
    SELECTED_PLAYER,
    NEAREST_PLAYER;

    private static final TrackingSpotlightMode[] VALUES = values();

    public static TrackingSpotlightMode byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : FIXED;
    }

    public String translationKey() {
        return "gui.stagebox.tracking_spotlight_mode_" + name().toLowerCase(Locale.ROOT);
    }
}
