/*
 * Tests Ogg playback support against one host that is started in a temporary directory for the
 * whole class. The duration cache is looked up by file name inside the music directory.
 * StageBoxOggAudioStream is built from a path, a start-position supplier, a cancel check and a
 * failure sink, then drained to count its PCM bytes. Test files are written into that same
 * directory, and Opening.ogg supplies the good tone that other cases copy and damage.
 */
package com.example.stagebox.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBoxTestSupport;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxOggDurationCache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

class OggTest {
    /**
     * JUnit fills a static temp directory before the BeforeAll method runs, so the host can start
     * in it; all tests share that host until it is unloaded after the last one.
     */
    @TempDir
    static Path dir;
    static StandInHost host;
    static Path music;

    @BeforeAll
    static void start() {
        host = StageBoxTestSupport.startHost(dir);
        music = StageBoxMusicLibrary.getMusicDirectory();
    }

    @AfterAll
    static void stop() {
        host.unload();
    }

    private static Path write(String name, byte[] bytes) throws IOException {
        // Files.write with no options creates or truncates, so writing an existing name such as
        // Cut.ogg replaces its contents.
        return Files.write(music.resolve(name), bytes);
    }

    private static byte[] tone() throws IOException {
        return Files.readAllBytes(music.resolve("Opening.ogg"));
    }

    // Reads the stream to its end; returns the number of PCM bytes.
    private static int drain(StageBoxOggAudioStream stream) throws IOException {
        int total = 0;
        // Each read asks for up to 4096 bytes and returns a buffer; the loop ends at the first
        // buffer with nothing remaining.
        for (int n; (n = stream.read(4096).remaining()) > 0; ) {
            total += n;
        }
        return total;
    }

    @Test
    void durationIsReadFromTheSongFileAndFollowsItsChanges() throws IOException {
        assertEquals(40, StageBoxOggDurationCache.getDurationTicks("Opening.ogg"));
        // The literal holds one backslash, and that name must still give 40, while a name with a
        // parent step must give 0, the same as a missing file.
        assertEquals(40, StageBoxOggDurationCache.getDurationTicks("Rock\\Anthem.ogg"));
        assertEquals(0, StageBoxOggDurationCache.getDurationTicks("Missing.ogg"));
        assertEquals(0, StageBoxOggDurationCache.getDurationTicks("../Opening.ogg"));
        write("Broken.ogg", "not an ogg file at all".getBytes());
        assertEquals(0, StageBoxOggDurationCache.getDurationTicks("Broken.ogg"));
        // A cut file has no final page: no duration, even though the whole file's was cached before.
        write("Cut.ogg", tone());
        assertEquals(40, StageBoxOggDurationCache.getDurationTicks("Cut.ogg"));
        write("Cut.ogg", Arrays.copyOf(tone(), 4000));
        assertEquals(0, StageBoxOggDurationCache.getDurationTicks("Cut.ogg"));
    }

    @Test
    void streamDecodesTheToneFromTheStartOrTheSyncedPosition() throws IOException {
        List<Throwable> failures = new ArrayList<>();
        Path song = music.resolve("Opening.ogg");
        StageBoxOggAudioStream whole = new StageBoxOggAudioStream(song, () -> 0, () -> false, failures::add);
        AudioFormat format = whole.getFormat();
        // The expected totals follow from this format: 16-bit mono at 22050 Hz is 44100 bytes a
        // second, so 2 * 44100 is two seconds of sound.
        assertEquals(22050.0F, format.getSampleRate());
        assertEquals(1, format.getChannels());
        assertEquals(16, format.getSampleSizeInBits());
        assertEquals(2 * 44100, drain(whole));
        assertFalse(whole.isRecoverable());

        // A start of 20, half of the 40-tick duration, should leave about half the bytes, 44100,
        // within 2200 bytes, which is 1100 two-byte samples.
        StageBoxOggAudioStream late = new StageBoxOggAudioStream(song, () -> 20, () -> false, failures::add);
        assertEquals(2 * 22050, drain(late), 2 * 1100);
        StageBoxOggAudioStream pastEnd = new StageBoxOggAudioStream(song, () -> 1000, () -> false, failures::add);
        assertTrue(drain(pastEnd) < 2 * 1100, "a start past the end is clamped to the last sample");
        // With the cancel check already true, the first read comes back empty; none of these
        // streams may pass a failure to the sink.
        StageBoxOggAudioStream cancelled = new StageBoxOggAudioStream(song, () -> 0, () -> true, failures::add);
        assertEquals(0, cancelled.read(4096).remaining());
        assertEquals(List.of(), failures);
    }

    @Test
    void brokenFilesFail() throws IOException {
        // Each broken input must fail in the constructor: text that begins with the Ogg page
        // marker but has nothing usable after it, an empty file, and the tone with a byte range
        // overwritten.
        Path garbage = write("Garbage.ogg", "OggS but nothing else of use".getBytes());
        assertThrows(IOException.class, () -> new StageBoxOggAudioStream(garbage, () -> 0, () -> false, e -> { }));
        Path empty = write("Empty.ogg", new byte[0]);
        assertThrows(IOException.class, () -> new StageBoxOggAudioStream(empty, () -> 0, () -> false, e -> { }));
        byte[] bad = tone();
        Arrays.fill(bad, 100, 3300, (byte) 0x5A); // setup header destroyed
        Path broken = write("Bad.ogg", bad);
        assertThrows(IOException.class, () -> new StageBoxOggAudioStream(broken, () -> 0, () -> false, e -> { }));
    }
}
