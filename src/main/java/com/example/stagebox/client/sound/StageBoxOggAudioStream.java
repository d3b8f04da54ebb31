/*
 * Memory-maps an Ogg Vorbis file, opens an STB Vorbis decoder over that mapping and builds a
 * 16-bit signed PCM format from the file's channel count and sample rate. It can seek to a start
 * position given in ticks before any audio is read. Each read call then decodes one chunk of
 * interleaved shorts. The closed and failed flags and the cancellation supplier are shared state:
 * once any of them is set, read releases the native decoder and returns empty buffers, and a
 * decode failure is reported once to the failure handler.
 */
package com.example.stagebox.client.sound;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;

/**
 * Streams PCM samples as a vanilla sound instance asks for more audio.
 */
public final class StageBoxOggAudioStream implements AudioStream {
    /**
     * Caps the bytes decoded per read, whatever size is asked for: a request of 200000 bytes on a
     * stereo file becomes 65536 / 4 = 16384 frames.
     */
    private static final int MAX_PCM_CHUNK_BYTES = 65536;
    /**
     * Format reported by the placeholder stream, which never yields samples.
     */
    private static final AudioFormat EMPTY_FORMAT = new AudioFormat(44100.0f, 16, 2, true, false);

    /**
     * Native decoder handle, released in close; the closed flag keeps it from being closed twice.
     */
    private final long decoder;
    /**
     * stb_vorbis_open_memory decodes directly from this buffer, so the mapping is held for the
     * decoder's whole lifetime.
     */
    private final MappedByteBuffer mappedOgg;
    private final AudioFormat format;
    private final int channels;
    private final BooleanSupplier cancelled;
    private final Consumer<Throwable> failureHandler;
    /**
     * Volatile so isRecoverable can read these flags from any thread, while read and close change
     * them under the object lock.
     */
    private volatile boolean closed;
    private volatile boolean failed;

    public boolean isRecoverable() {
        return !this.closed && !this.failed && !this.cancelled.getAsBoolean();
    }

    public StageBoxOggAudioStream(Path songFile, IntSupplier startTicksSupplier, BooleanSupplier cancelled, Consumer<Throwable> failureHandler)
            throws IOException {
        this.cancelled = cancelled;
        this.failureHandler = failureHandler;
        long openedDecoder;
        // The channel is closed when the constructor ends; the mapped buffer stays usable after
        // that.
        try (FileChannel channel = FileChannel.open(songFile, StandardOpenOption.READ)) {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                long size = channel.size();
                // FileChannel.map cannot map more than Integer.MAX_VALUE bytes, and an empty file
                // cannot hold a Vorbis stream.
                if (size <= 0L || size > Integer.MAX_VALUE) {
                    throw new IOException("Unsupported Ogg/Vorbis file size");
                }
                this.mappedOgg = channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
                IntBuffer error = stack.mallocInt(1);
                openedDecoder = STBVorbis.stb_vorbis_open_memory(this.mappedOgg, error, null);
                if (openedDecoder == 0L) {
                    throw new IOException("Could not open Ogg/Vorbis decoder (error " + error.get(0) + ")");
                }
                // The handle reaches the decoder field only after this block succeeds, so any
                // failure here must close it or the native decoder would leak.
                try {
                    STBVorbisInfo info = STBVorbisInfo.malloc(stack);
                    STBVorbis.stb_vorbis_get_info(openedDecoder, info);
                    this.channels = info.channels();
                    int sampleRate = info.sample_rate();
                    // Only mono and stereo pass; frame size in read is channels * 2 bytes.
                    if ((this.channels != 1 && this.channels != 2) || sampleRate <= 0) {
                        throw new IOException("Unsupported Ogg/Vorbis audio format");
                    }
                    this.format = new AudioFormat(sampleRate, 16, this.channels, true, false);
                    int targetStartTicks = Math.max(0, startTicksSupplier.getAsInt());
                    if (targetStartTicks > 0) {
                        // Ticks run at 20 per second; for example, 100 ticks at 44100 Hz gives 100
                        // * 44100 / 20 = 220500 samples, computed in long to avoid overflow.
                        long requestedSample = (long)targetStartTicks * sampleRate / 20L;
                        int totalSamples = STBVorbis.stb_vorbis_stream_length_in_samples(openedDecoder);
                        // When the length is known the target is clamped to the last sample, so a
                        // start past the end lands on the final sample; otherwise the raw request
                        // is used. Either way it is capped to int range.
                        int seekSample = (int)Math.min(Integer.MAX_VALUE, totalSamples > 0 ? Math.min(requestedSample, totalSamples - 1L) : requestedSample);
                        if (!STBVorbis.stb_vorbis_seek(openedDecoder, seekSample)) {
                            throw new IOException("Could not seek Ogg/Vorbis decoder to sample " + seekSample);
                        }
                    }
                }
                catch (IOException | RuntimeException exception) {
                    STBVorbis.stb_vorbis_close(openedDecoder);
                    throw exception;
                }
            }
        }
        this.decoder = openedDecoder;
    }

    public static AudioStream empty() {
        return new EmptyAudioStream();
    }

    @Override
    public AudioFormat getFormat() {
        return this.format;
    }

    @Override
    public synchronized ByteBuffer read(int size) throws IOException {
        // A cancelled stream closes its decoder here, so the native handle is freed even if the
        // caller never calls close.
        if (this.closed || this.failed || this.cancelled.getAsBoolean()) {
            this.close();
            return ByteBuffer.allocate(0);
        }
        try {
            int frameBytes = this.channels * 2;
            // For example, size 3 on stereo gives 3 / 4 = 0, raised to 1 frame, so the buffer can
            // be larger than requested.
            int framesToRead = Math.max(1, Math.min(size, MAX_PCM_CHUNK_BYTES) / frameBytes);
            // Direct and in native order because the decoder writes shorts through the short view.
            ByteBuffer pcm = ByteBuffer.allocateDirect(framesToRead * frameBytes).order(ByteOrder.nativeOrder());
            // Returns the number of frames decoded, each holding one sample per channel.
            int samplesPerChannel = STBVorbis.stb_vorbis_get_samples_short_interleaved(this.decoder, this.channels, pcm.asShortBuffer());
            // Zero frames with no decoder error means the end of the file; the empty buffer tells
            // the caller the stream is finished.
            if (samplesPerChannel == 0) {
                int error = STBVorbis.stb_vorbis_get_error(this.decoder);
                if (error != 0) {
                    throw new IOException("Could not decode Ogg/Vorbis audio (error " + error + ")");
                }
                this.close();
                return ByteBuffer.allocate(0);
            }
            // The buffer's position is still 0, so limiting it to the decoded frames exposes
            // exactly the PCM that was written.
            pcm.limit(samplesPerChannel * frameBytes);
            return pcm;
        }
        catch (IOException | RuntimeException exception) {
            // Failed is set before the handler runs, so isRecoverable already reports false when
            // it is called.
            this.failed = true;
            this.close();
            this.failureHandler.accept(exception);
            return ByteBuffer.allocate(0);
        }
    }

    @Override
    public synchronized void close() {
        if (!this.closed) {
            this.closed = true;
            STBVorbis.stb_vorbis_close(this.decoder);
        }
    }

    /**
     * Placeholder stream that reports end of audio on its first read.
     */
    private static final class EmptyAudioStream implements AudioStream {
        @Override
        public AudioFormat getFormat() {
            return EMPTY_FORMAT;
        }

        @Override
        public ByteBuffer read(int size) {
            return ByteBuffer.allocate(0);
        }

        @Override
        public void close() {
        }
    }
}
