package com.example.stagebox.client.sound;

import com.example.stagebox.speaker.StageBoxOggDurationCache;

import java.util.Locale;

/**
 * Durations of local songs for the speaker screen.
 */
public final class StageBoxOggAudioCache {
    private StageBoxOggAudioCache() {
    }

    /**
     * Duration of the song in the local music folder in ticks, 0 when unknown. Cached by file size and time.
     */
    public static int getDurationTicks(String songPath) {
        return StageBoxOggDurationCache.getDurationTicks(songPath);
    }

    /**
     * Formats ticks as {@code m:ss}.
     */
    public static String formatTicks(int ticks) {
        int totalSeconds = Math.max(0, ticks) / 20;
        return String.format(Locale.ROOT, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
