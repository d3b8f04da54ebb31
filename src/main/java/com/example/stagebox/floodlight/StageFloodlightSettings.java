/*
 * Immutable floodlight settings whose constructor normalizes every instance: yaw is clamped to
 * ±180 degrees and pitch to ±80, and NaN or infinite angles become 0.
 */
package com.example.stagebox.floodlight;

import net.minecraft.util.Mth;

public record StageFloodlightSettings(boolean active, boolean syncWithSpeaker, int colorRgb, float yawDegrees, float pitchDegrees) {
    public StageFloodlightSettings {
        // The color is always forced to white
        colorRgb = 0xFFFFFF;
        yawDegrees = Float.isFinite(yawDegrees) ? Mth.clamp(yawDegrees, -180.0F, 180.0F) : 0.0F;
        pitchDegrees = Float.isFinite(pitchDegrees) ? Mth.clamp(pitchDegrees, -80.0F, 80.0F) : 0.0F;
    }

    public static StageFloodlightSettings defaults() {
        // Defaults are inactive and pitched 15 degrees, which direction turns into a slight upward
        // tilt.
        return new StageFloodlightSettings(false, false, 0xFFFFFF, 0.0F, 15.0F);
    }

    public StageFloodlightSettings withActive(boolean active) {
        return new StageFloodlightSettings(active, syncWithSpeaker, colorRgb, yawDegrees, pitchDegrees);
    }
}
