/*
 * Reports the playing length of an Ogg Vorbis song in game ticks at 20 per second, caching results
 * per normalized song path. getDurationTicks resolves the file and reuses a cached value only
 * while size and modification time still match. Otherwise it reads the sample rate from the
 * identification header near the start and the granule position of the last complete page near the
 * end. Map access is synchronized on the cache, but the file read runs outside the lock, so
 * concurrent misses may read the same file twice and the later put wins. Any failure logs a
 * warning and yields 0.
 */
package com.example.stagebox.speaker;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

public final class StageBoxOggDurationCache {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int HEADER_SCAN_BYTES = 64 * 1024;
    private static final int FOOTER_SCAN_BYTES = 128 * 1024;
    private static final int MAX_CACHED_DURATIONS = 256;
    private static final byte[] VORBIS_IDENTIFICATION = {
        1, 'v', 'o', 'r', 'b', 'i', 's'
    };
    /**
     * Access order makes this an LRU: each get moves its entry to the end, and a put that raises
     * the size to 257 drops the least recently used entry.
     */
    private static final Map<String, CachedDuration> CACHE = new LinkedHashMap<>(
        MAX_CACHED_DURATIONS,
        0.75F,
        true
    ) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CachedDuration> eldest) {
            return size() > MAX_CACHED_DURATIONS;
        }
    };

    private StageBoxOggDurationCache() {
    }

    public static int getDurationTicks(String songPath) {
        Path songFile = null;
        try {
            final String normalizedPath = StageBoxMusicLibrary.normalizeSongPath(songPath);
            songFile = StageBoxMusicLibrary.resolveSongFile(normalizedPath);
            // Missing, unresolvable or non-regular files report 0 without touching the cache.
            if (normalizedPath.isEmpty() || songFile == null || !Files.isRegularFile(songFile)) {
                return 0;
            }

            // Size and modification time are read once and used both to validate the cached entry
            // and to store the new one.
            final BasicFileAttributes attributes = Files.readAttributes(songFile, BasicFileAttributes.class);
            synchronized (CACHE) {
                final CachedDuration cached = CACHE.get(normalizedPath);
                if (cached != null
                    && cached.fileSize() == attributes.size()
                    && cached.modifiedMillis() == attributes.lastModifiedTime().toMillis()) {
                    return cached.durationTicks();
                }
            }

            // A 0 from parsing is cached too, so such a file is not rescanned until its size or
            // timestamp changes; an IOException skips the put.
            final int durationTicks = readDurationTicks(songFile, attributes.size());
            synchronized (CACHE) {
                CACHE.put(normalizedPath, new CachedDuration(
                    attributes.size(),
                    attributes.lastModifiedTime().toMillis(),
                    durationTicks
                ));
            }
            return durationTicks;
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not read StageBox .ogg duration for {}", songFile == null ? songPath : songFile, exception);
            return 0;
        }
    }

    private static int readDurationTicks(Path songFile, long fileSize) throws IOException {
        if (fileSize <= 0L) {
            return 0;
        }
        try (FileChannel channel = FileChannel.open(songFile, StandardOpenOption.READ)) {
            final int sampleRate = readVorbisSampleRate(channel, fileSize);
            final long finalGranule = readFinalGranulePosition(channel, fileSize);
            if (sampleRate <= 0 || finalGranule <= 0L) {
                return 0;
            }

            // Granule positions count samples, so 441000 samples at 44100 Hz give 200 ticks; any
            // positive length rounds to at least 1, and results beyond int range are capped.
            final long durationTicks = Math.max(1L, Math.round(finalGranule * 20.0 / sampleRate));
            return durationTicks >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) durationTicks;
        }
    }

    private static int readVorbisSampleRate(FileChannel channel, long fileSize) throws IOException {
        final byte[] header = readWindow(channel, 0L, (int) Math.min(fileSize, HEADER_SCAN_BYTES));
        // Stopping 16 bytes before the end keeps the four rate bytes at offset 12 inside the
        // window; the packet type and name are followed by a 4-byte version and a 1-byte channel
        // count.
        for (int index = 0; index <= header.length - 16; ++index) {
            if (!matches(header, index, VORBIS_IDENTIFICATION)) {
                continue;
            }
            final int sampleRate = readLittleEndianInt(header, index + 12);
            if (sampleRate > 0) {
                return sampleRate;
            }
        }
        return 0;
    }

    private static long readFinalGranulePosition(FileChannel channel, long fileSize) throws IOException {
        final int windowSize = (int) Math.min(fileSize, FOOTER_SCAN_BYTES);
        final long windowStart = fileSize - windowSize;
        final byte[] footer = readWindow(channel, windowStart, windowSize);
        // Scanning backward meets the last page of the file first; windows shorter than 27 bytes
        // skip the loop and return -1.
        for (int index = footer.length - 27; index >= 0; --index) {
            // Only pages whose stream structure version byte is 0 are considered.
            if (!isOggCapturePattern(footer, index) || footer[index + 4] != 0) {
                continue;
            }
            final int segmentCount = footer[index + 26] & 0xFF;
            // The 27-byte header ends with the segment count, followed by one lacing byte per
            // segment whose sum is the body size; pages cut off by the window edge are skipped.
            if (index + 27 + segmentCount > footer.length) {
                continue;
            }

            int bodySize = 0;
            for (int segment = 0; segment < segmentCount; ++segment) {
                bodySize += footer[index + 27 + segment] & 0xFF;
            }
            if (index + 27 + segmentCount + bodySize > footer.length) {
                continue;
            }

            final long granulePosition = readLittleEndianLong(footer, index + 6);
            // A negative granule, such as -1 on a page where no packet ends, sends the search on
            // to earlier pages.
            if (granulePosition >= 0L) {
                return granulePosition;
            }
        }
        // readDurationTicks turns this -1 into a duration of 0.
        return -1L;
    }

    private static byte[] readWindow(FileChannel channel, long position, int length) throws IOException {
        // A negative length yields an empty array, and a short read at end of file leaves the rest
        // of the array zero-filled.
        final ByteBuffer buffer = ByteBuffer.allocate(Math.max(0, length));
        channel.position(position);
        while (buffer.hasRemaining()) {
            final int bytesRead = channel.read(buffer);
            if (bytesRead <= 0) {
                break;
            }
        }
        return buffer.array();
    }

    private static boolean matches(byte[] data, int offset, byte[] expected) {
        if (offset < 0 || offset + expected.length > data.length) {
            return false;
        }
        for (int index = 0; index < expected.length; ++index) {
            if (data[offset + index] != expected[index]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isOggCapturePattern(byte[] data, int offset) {
        return offset >= 0
            && offset + 4 <= data.length
            && data[offset] == 'O'
            && data[offset + 1] == 'g'
            && data[offset + 2] == 'g'
            && data[offset + 3] == 'S';
    }

    private static int readLittleEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xFF)
            | ((data[offset + 1] & 0xFF) << 8)
            | ((data[offset + 2] & 0xFF) << 16)
            | ((data[offset + 3] & 0xFF) << 24);
    }

    private static long readLittleEndianLong(byte[] data, int offset) {
        long value = 0L;
        // Shifting in bytes from offset+7 down to offset places the first byte lowest, giving
        // little-endian order.
        for (int index = 7; index >= 0; --index) {
            value = (value << 8) | (data[offset + index] & 0xFFL);
        }
        return value;
    }

    private record CachedDuration(long fileSize, long modifiedMillis, int durationTicks) {
    }
}
