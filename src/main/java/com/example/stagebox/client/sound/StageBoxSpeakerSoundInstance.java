/*
 * Plays a song file as a client sound whose position and loudness follow a group of speaker
 * blocks. Network state (speaker and contributor positions, a volume scale, duration and
 * play-start timing) comes from the constructor or updateNetworkState, and updatePositionAndVolume
 * places the emitter at the speaker nearest the player and sums each contributor's distance
 * falloff. The sound engine calls resolve and then getStream, which opens a StageBoxOggAudioStream
 * on a background executor and seeks it to the current playback position. tick recomputes that
 * position from game time each tick and stops at the duration. The cancelled, failed and stream
 * fields are volatile because the stream is opened and read off the client thread.
 */
package com.example.stagebox.client.sound;

import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Client-only speaker playback.
 *
 * Mixes the output volume against every contributing speaker block and streams audio from the local song file.
 */
public class StageBoxSpeakerSoundInstance extends AbstractTickableSoundInstance {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Distance up to which a single speaker contributes full volume.
     */
    private static final float FULL_VOLUME_RANGE_BLOCKS = 6.0f;
    /**
     * Beyond this distance a speaker adds nothing; between 6 and 128 blocks its share falls
     * linearly.
     */
    private static final float MAX_HEARING_RANGE_BLOCKS = 128.0f;
    private static final float SOFT_VOLUME_KNEE = 2.0f;
    private static final float MAX_NETWORK_VOLUME = 3.0f;
    private static final ResourceLocation EXTERNAL_SOUND_ID = ResourceLocation.fromNamespaceAndPath("stagebox", "external_stream");
    private static final SoundEvent EXTERNAL_SOUND_EVENT = SoundEvent.createVariableRangeEvent(EXTERNAL_SOUND_ID);
    /**
     * Marked as streamed, so the engine asks getStream for audio.
     */
    private static final Sound EXTERNAL_STREAM_SOUND = new Sound(
            EXTERNAL_SOUND_ID,
            ConstantFloat.of(1.0f),
            ConstantFloat.of(1.0f),
            1,
            Sound.Type.FILE,
            true,
            false,
            128
    );
    /**
     * resolve hands back this one-entry set directly instead of looking the id up in the sound
     * manager.
     */
    private static final WeighedSoundEvents EXTERNAL_SOUND_SET = createExternalSoundSet();
    private long audioNetworkId;
    private final BlockPos reportBlockPos;
    private final String songPath;
    /**
     * Together with songPath, identifies a playback session in matchesPlaybackSession.
     */
    private final int playbackRevision;
    /**
     * Game time at which playback position zero was reached.
     */
    private long playStartGameTime;
    private boolean hasPlayStartGameTime;
    /**
     * Game time snapshot used as the baseline when no play-start time is known, and as the base for
     * the nanotime estimate when the client level is unavailable.
     */
    private long fallbackLevelGameTime;
    /**
     * Nanotime baseline used only to estimate elapsed ticks when the client level is unavailable.
     */
    private long baselineNanoTime;
    /**
     * Playback position at {@link #fallbackLevelGameTime}, used when no play-start time is known.
     */
    private int fallbackStartTicks;
    /**
     * Zero means the length is unknown: positions get no upper clamp and playback never ends
     * naturally.
     */
    private int durationTicks;
    private int localPlaybackTicks;
    private float volumeScale;
    private List<BlockPos> speakerPositions;
    private List<BlockPos> contributorPositions;
    private boolean endedNaturally;
    /**
     * Volatile because getStream's background task and the stream callbacks read and write these
     * fields.
     */
    private volatile boolean failed;
    private volatile boolean cancelled;
    private volatile StageBoxOggAudioStream audioStream;
    private volatile String failureReason = "";

    /**
     * Volume starts at 0 and attenuation is NONE because falloff is computed here per speaker;
     * updatePositionAndVolume then sets the real position and volume.
     */
    public StageBoxSpeakerSoundInstance(
            long audioNetworkId,
            BlockPos reportBlockPos,
            String songPath,
            int startTicks,
            int durationTicks,
            int playbackRevision,
            long playStartGameTime,
            boolean hasPlayStartGameTime,
            long createdLevelGameTime,
            List<BlockPos> speakerPositions,
            List<BlockPos> contributorPositions,
            float volumeScale
    ) {
        super(EXTERNAL_SOUND_EVENT, SoundSource.RECORDS, RandomSource.create());
        this.audioNetworkId = audioNetworkId;
        this.reportBlockPos = reportBlockPos.immutable();
        this.songPath = songPath;
        this.playbackRevision = playbackRevision;
        this.durationTicks = Math.max(0, durationTicks);
        // durationTicks is assigned first because clampPlaybackTicks reads it.
        this.fallbackStartTicks = this.clampPlaybackTicks(startTicks);
        this.playStartGameTime = playStartGameTime;
        this.hasPlayStartGameTime = hasPlayStartGameTime;
        this.fallbackLevelGameTime = createdLevelGameTime;
        this.baselineNanoTime = System.nanoTime();
        this.localPlaybackTicks = this.fallbackStartTicks;
        this.speakerPositions = immutablePositions(speakerPositions);
        this.contributorPositions = immutablePositions(contributorPositions);
        this.volumeScale = Math.max(0.0f, volumeScale);
        this.looping = false;
        this.delay = 0;
        this.volume = 0.0f;
        this.pitch = 1.0f;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.updatePositionAndVolume();
    }

    private static WeighedSoundEvents createExternalSoundSet() {
        WeighedSoundEvents soundSet = new WeighedSoundEvents(EXTERNAL_SOUND_ID, null);
        soundSet.addSound(EXTERNAL_STREAM_SOUND);
        return soundSet;
    }

    /**
     * The flag is set before the stream field is read, while getStream publishes the stream before
     * it checks the flag, so either this method closes the stream or getStream does.
     */
    private void cancelAudioStream() {
        this.cancelled = true;
        StageBoxOggAudioStream activeStream = this.audioStream;
        if (activeStream != null) {
            activeStream.close();
        }
    }

    public void stopPlayback() {
        // 同时关闭音频流和声音实例。
        this.cancelAudioStream();
        this.stop();
    }

    public String getSongPath() {
        return this.songPath;
    }

    public int getPlaybackRevision() {
        return this.playbackRevision;
    }

    public boolean hasEndedNaturally() {
        return this.endedNaturally;
    }

    public boolean hasFailed() {
        return this.failed;
    }

    public String getFailureReason() {
        return this.failureReason;
    }

    public boolean matchesPlaybackSession(String songPath, int playbackRevision) {
        return this.playbackRevision == playbackRevision && this.songPath.equals(songPath);
    }

    public boolean containsSpeaker(BlockPos blockPos) {
        return this.speakerPositions.contains(blockPos);
    }

    public boolean hasAnySpeaker(List<BlockPos> positions) {
        // Stops at the first shared position; an empty list gives false.
        Set<BlockPos> groupedSpeakers = new HashSet<BlockPos>(this.speakerPositions);
        for (BlockPos block : positions) {
            if (!groupedSpeakers.contains(block)) continue;
            return true;
        }
        return false;
    }

    /**
     * Resets the fallback baseline to the current game time, so without a play-start time the
     * position counts up from targetPlaybackTicks from this moment.
     */
    public void updateNetworkState(
            long audioNetworkId,
            List<BlockPos> speakerPositions,
            List<BlockPos> contributorPositions,
            float volumeScale,
            int targetPlaybackTicks,
            int durationTicks,
            long playStartGameTime,
            boolean hasPlayStartGameTime
    ) {
        this.audioNetworkId = audioNetworkId;
        this.speakerPositions = immutablePositions(speakerPositions);
        this.contributorPositions = immutablePositions(contributorPositions);
        this.volumeScale = Math.max(0.0f, volumeScale);
        this.durationTicks = Math.max(0, durationTicks);
        this.fallbackStartTicks = this.clampPlaybackTicks(targetPlaybackTicks);
        this.fallbackLevelGameTime = this.getCurrentGameTime();
        this.baselineNanoTime = System.nanoTime();
        this.playStartGameTime = playStartGameTime;
        this.hasPlayStartGameTime = hasPlayStartGameTime;
        this.localPlaybackTicks = this.fallbackStartTicks;
        this.updatePositionAndVolume();
    }

    public void failPlayback(String reason, Throwable exception) {
        this.markFailed(reason, exception);
    }

    /**
     * Sets the sound field directly, since the engine reads it after resolve.
     */
    @Override
    public WeighedSoundEvents resolve(SoundManager soundManager) {
        this.sound = EXTERNAL_STREAM_SOUND;
        return EXTERNAL_SOUND_SET;
    }

    /**
     * Volume can be 0 when there is no player or contributor, and this lets the engine start the
     * sound anyway.
     */
    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // Every exit rechecks cancelled, so a stop that races with opening the file yields an
        // empty stream and no failure report.
        return CompletableFuture.supplyAsync(() -> {
            if (this.cancelled) {
                return StageBoxOggAudioStream.empty();
            }
            Path songFile = StageBoxMusicLibrary.resolveSongFile(this.songPath);
            if (songFile == null || !Files.isRegularFile(songFile)) {
                return this.cancelled ? StageBoxOggAudioStream.empty() : this.failStream("Missing .ogg file for " + this.songPath, null);
            }
            try {
                // The start position is computed when the file opens, not when this instance was
                // created; decode errors after cancellation are ignored.
                StageBoxOggAudioStream stream = new StageBoxOggAudioStream(songFile, this::resolveCurrentPlaybackTicks, () -> this.cancelled, error -> {
                    if (!this.cancelled) {
                        this.markFailed("Could not stream .ogg file " + songFile, error);
                    }
                });
                this.audioStream = stream;
                if (this.cancelled) {
                    stream.close();
                    return StageBoxOggAudioStream.empty();
                }
                return stream;
            }
            catch (IOException | RuntimeException exception) {
                return this.cancelled ? StageBoxOggAudioStream.empty() : this.failStream("Could not open .ogg file " + songFile, exception);
            }
        }, Util.backgroundExecutor());
    }

    @Override
    public void tick() {
        Level level = Minecraft.getInstance().level;
        // A null level means no client world, so playback is torn down.
        if (level == null || this.failed) {
            this.cancelAudioStream();
            this.stop();
            return;
        }

        int targetPlaybackTicks = this.resolveElapsedPlaybackTicks();
        this.localPlaybackTicks = this.clampPlaybackTicks(targetPlaybackTicks);
        // Compares the unclamped value because clamping caps it at duration - 1: with duration 200
        // and target 200, the stored position is 199 but playback ends.
        if (this.durationTicks > 0 && targetPlaybackTicks >= this.durationTicks) {
            this.endedNaturally = true;
            this.cancelAudioStream();
            this.stop();
            return;
        }

        this.updatePositionAndVolume();
    }

    private int resolveCurrentPlaybackTicks() {
        return this.clampPlaybackTicks(this.resolveElapsedPlaybackTicks());
    }

    /**
     * With a play-start time, start 1000 and now 1100 give 100 ticks; without one, fallback start
     * 40 set at game time 1050 gives 40 + (1100 - 1050) = 90.
     */
    private int resolveElapsedPlaybackTicks() {
        long currentGameTime = this.getCurrentGameTime();
        long elapsedTicks = this.hasPlayStartGameTime
                ? currentGameTime - this.playStartGameTime
                : this.fallbackStartTicks + (currentGameTime - this.fallbackLevelGameTime);
        return safeTickCount(elapsedTicks);
    }

    /**
     * Without a level, wall-clock time since the last baseline stands in for game ticks.
     */
    private long getCurrentGameTime() {
        Level level = Minecraft.getInstance().level;
        if (level != null) {
            return level.getGameTime();
        }
        return this.fallbackLevelGameTime + this.estimateElapsedTicksFromNanos();
    }

    private long estimateElapsedTicksFromNanos() {
        long elapsedNanos = Math.max(0L, System.nanoTime() - this.baselineNanoTime);
        // One tick is 50 ms (5.0E7 ns) at 20 ticks per second, so 1.2 s rounds to 24 ticks.
        return Math.max(0L, Math.round(elapsedNanos / 5.0E7d));
    }

    private int clampPlaybackTicks(int playbackTicks) {
        if (this.durationTicks > 0) {
            // With duration 200, -5 becomes 0 and 250 becomes 199; with duration 0, only the lower
            // bound applies.
            return Math.max(0, Math.min(playbackTicks, Math.max(0, this.durationTicks - 1)));
        }
        return Math.max(0, playbackTicks);
    }

    /**
     * Saturates instead of wrapping when narrowing long to int.
     */
    private static int safeTickCount(long ticks) {
        if (ticks <= 0L) {
            return 0;
        }
        if (ticks >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int)ticks;
    }

    private void updatePositionAndVolume() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        Level level = minecraft.level;
        Vec3 emitter = this.resolveEmitterPosition(level, player);
        this.x = emitter.x;
        this.y = emitter.y;
        this.z = emitter.z;
        this.volume = this.calculateNetworkVolume(level, player);
    }

    /**
     * Falls back to all speakers when there are no contributors, and to the reporting block when
     * both lists are empty. With no player it keeps the first candidate, and on equal distances
     * the strict comparison keeps the earlier one.
     */
    private Vec3 resolveEmitterPosition(Level level, LocalPlayer player) {
        // 声源放在离玩家最近的放音方块上。
        List<BlockPos> candidates = this.contributorPositions.isEmpty() ? this.speakerPositions : this.contributorPositions;
        if (candidates.isEmpty()) {
            return StageBoxSpeakerSoundInstance.resolveSpeakerCenter(level, this.reportBlockPos);
        }

        BlockPos nearest = candidates.getFirst();
        if (player != null) {
            double bestDistanceSq = Double.MAX_VALUE;
            for (BlockPos candidate : candidates) {
                Vec3 center = StageBoxSpeakerSoundInstance.resolveSpeakerCenter(level, candidate);
                double distanceSq = player.distanceToSqr(center);
                if (distanceSq >= bestDistanceSq) {
                    continue;
                }
                bestDistanceSq = distanceSq;
                nearest = candidate;
            }
        }

        return StageBoxSpeakerSoundInstance.resolveSpeakerCenter(level, nearest);
    }

    /**
     * Each contributor adds 1.0 within 6 blocks, and the sum is compressed and then multiplied by
     * volumeScale.
     */
    private float calculateNetworkVolume(Level level, LocalPlayer player) {
        if (player == null || this.contributorPositions.isEmpty()) {
            return 0.0f;
        }

        float total = 0.0f;
        for (BlockPos blockPos : this.contributorPositions) {
            Vec3 speakerCenter = StageBoxSpeakerSoundInstance.resolveSpeakerCenter(level, blockPos);
            total += StageBoxSpeakerSoundInstance.calculateDistanceVolume(player, speakerCenter);
        }

        float rawVolume = StageBoxSpeakerSoundInstance.limitNetworkVolume(total);
        return this.volumeScale * rawVolume;
    }

    /**
     * 限制音响集群的合计音量。
     *
     * 0 到 2 之间原样保留；超过 2 的部分减半，最终不超过 3。
     */
    private static float limitNetworkVolume(float total) {
        if (total <= SOFT_VOLUME_KNEE) {
            return Math.max(0.0f, total);
        }

        // Three full-volume speakers give 2 + 1 * 0.5 = 2.5; five give 2 + 1.5 = 3.5, capped to 3.
        float extra = total - SOFT_VOLUME_KNEE;
        float compressedExtra = extra * 0.5f;
        return Math.min(MAX_NETWORK_VOLUME, SOFT_VOLUME_KNEE + compressedExtra);
    }

    private static Vec3 resolveSpeakerCenter(Level level, BlockPos blockPos) {
        // North is the default when the chunk is not loaded or the block has no facing property;
        // the result is lifted 0.2 blocks.
        Direction facing = Direction.NORTH;
        if (level != null && level.hasChunkAt(blockPos)) {
            BlockState state = level.getBlockState(blockPos);
            if (state.hasProperty(StageBoxSpeakerBlock.FACING)) {
                facing = state.getValue(StageBoxSpeakerBlock.FACING);
            }
        }
        Vec3 center = StageBoxSpeakerBlock.getSpeakerCenter(blockPos, facing);
        return new Vec3(center.x, center.y + 0.2d, center.z);
    }

    private static float calculateDistanceVolume(LocalPlayer player, Vec3 speakerCenter) {
        double distanceSq = player.distanceToSqr(speakerCenter);
        float distance = (float)Math.sqrt(distanceSq);
        if (distance <= FULL_VOLUME_RANGE_BLOCKS) {
            return 1.0f;
        }
        if (distance >= MAX_HEARING_RANGE_BLOCKS) {
            return 0.0f;
        }
        // At 67 blocks: 1 - (67 - 6) / (128 - 6) = 0.5.
        return 1.0f - (distance - FULL_VOLUME_RANGE_BLOCKS) / (MAX_HEARING_RANGE_BLOCKS - FULL_VOLUME_RANGE_BLOCKS);
    }

    /**
     * The engine still needs a stream, so an empty one is returned after recording the failure.
     */
    private AudioStream failStream(String reason, Throwable exception) {
        this.markFailed(reason, exception);
        return StageBoxOggAudioStream.empty();
    }

    /**
     * Cancel and stop run on every call, but only the first reason is kept and logged.
     */
    private void markFailed(String reason, Throwable exception) {
        this.cancelAudioStream();
        if (!this.failed) {
            this.failed = true;
            this.failureReason = reason;
            if (exception == null) {
                LOGGER.warn("StageBox speaker playback failed: {}", reason);
            } else {
                LOGGER.warn("StageBox speaker playback failed: {}", reason, exception);
            }
        }
        this.stop();
    }

    private static List<BlockPos> immutablePositions(List<BlockPos> positions) {
        // toList returns an unmodifiable list of immutable positions.
        return positions.stream().map(BlockPos::immutable).toList();
    }
}
