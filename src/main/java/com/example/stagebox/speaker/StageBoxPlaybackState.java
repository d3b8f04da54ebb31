/*
 * Lists a speaker's three playback states, each with a merge priority: PLAYING 2, PAUSED 1,
 * STOPPED 0. byName reads a stored constant name back ignoring case, so "paused" gives PAUSED,
 * while null, empty or unknown text gives the caller's fallback.
 */
package com.example.stagebox.speaker;

// The constant names are persisted and synced.
public enum StageBoxPlaybackState {
    PLAYING(2),
    PAUSED(1),
    STOPPED(0);

    private final int mergePriority;

    StageBoxPlaybackState(int mergePriority) {
        this.mergePriority = mergePriority;
    }

    public boolean isPlaying() {
        return this == PLAYING;
    }

    public boolean isPaused() {
        return this == PAUSED;
    }

    public boolean isStopped() {
        return this == STOPPED;
    }

    // The higher value wins when speakers of one network disagree.
    public int mergePriority() {
        return mergePriority;
    }

    public static StageBoxPlaybackState byName(String name, StageBoxPlaybackState fallback) {
        if (name == null || name.isEmpty()) {
            return fallback;
        }
        for (StageBoxPlaybackState state : values()) {
            if (state.name().equalsIgnoreCase(name)) {
                return state;
            }
        }
        return fallback;
    }
}
