package com.example.stagebox.spotlight;

import java.util.Locale;

/** How a tracking spotlight picks its target; the id stored in the settings is the ordinal. */
public enum TrackingSpotlightMode {
    /** Stays at the home angles. */
    FIXED,
    /** Follows the chosen player while that player is within tracking range. */
    SELECTED_PLAYER,
    /** Follows the nearest player within tracking range. */
    NEAREST_PLAYER;

    private static final TrackingSpotlightMode[] VALUES = values();

    public static TrackingSpotlightMode byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : FIXED;
    }

    public String translationKey() {
        return "gui.stagebox.tracking_spotlight_mode_" + name().toLowerCase(Locale.ROOT);
    }
}
