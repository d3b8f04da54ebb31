/*
 * Thin client-side facade over the speaker package's duration cache, plus a formatter that turns a
 * tick count into minutes:seconds text.
 */
package com.example.stagebox.client.sound;

import com.example.stagebox.speaker.StageBoxOggDurationCache;

import java.util.Locale;

public final class StageBoxOggAudioCache {
    private StageBoxOggAudioCache() {
    }

    // 0 when unknown; cached by file size and modification time.
    public static int getDurationTicks(String songPath) {
        return StageBoxOggDurationCache.getDurationTicks(songPath);
    }

    public static String formatTicks(int ticks) {
        // At 20 ticks per second with negatives clamped to 0, 2450 ticks gives 122 seconds and
        // prints 2:02.
        int totalSeconds = Math.max(0, ticks) / 20;
        return String.format(Locale.ROOT, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
