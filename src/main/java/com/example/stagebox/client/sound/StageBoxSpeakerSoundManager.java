/*
 * Runs on the client each tick and turns the loaded speaker blocks into one sound instance per
 * audio network. tick groups the speakers by network id and picks one canonical speaker per group.
 * syncNetwork then keeps, adopts, restarts or stops that network's sound. Five static maps carry
 * state across ticks: the active sounds, records of failed, ended and locally stopped sessions,
 * and engine-recovery counters. A record blocks replay only while its song path and revision still
 * match. Failures and natural ends are reported to the server by packet, and stopSpeaker and
 * clearAll are the external ways to silence sounds.
 */
package com.example.stagebox.client.sound;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.network.SpeakerPlaybackEndedPacket;
import com.example.stagebox.network.SpeakerPlaybackErrorPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxPlaybackState;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;

public final class StageBoxSpeakerSoundManager {
    /**
     * Game ticks that a local stop keeps the same session silent; a stop at game time 1000 expires
     * at 1040.
     */
    private static final int LOCAL_SUPPRESSION_TICKS = 40;
    /**
     * Consecutive inactive sync ticks that must pass before a dropped sound may be restarted; with
     * 3, the third inactive tick is the first that can restart it.
     */
    private static final int ENGINE_INACTIVE_GRACE_TICKS = 3;
    /**
     * Minimum game-time gap between two restart attempts for the same session.
     */
    private static final int ENGINE_RECOVERY_COOLDOWN_TICKS = 40;
    /**
     * Restart cap per EngineRecovery, which is tied to one song path and revision.
     */
    private static final int MAX_ENGINE_RECOVERIES_PER_SESSION = 3;
    /**
     * Keyed by network id; an entry can move to a new key when syncNetwork adopts it for a changed
     * id.
     */
    private static final Map<Long, StageBoxSpeakerSoundInstance> ACTIVE_SOUNDS = new HashMap<>();
    /**
     * The failed, ended and suppressed maps are each keyed by network id; while their entry
     * matches the group's song and revision, the network stays silent, and a changed song or
     * revision discards the entry.
     */
    private static final Map<Long, FailedPlayback> FAILED_PLAYBACKS = new HashMap<>();
    private static final Map<Long, EndedPlayback> ENDED_PLAYBACKS = new HashMap<>();
    private static final Map<Long, LocalSuppression> SUPPRESSED_PLAYBACKS = new HashMap<>();
    private static final Map<Long, EngineRecovery> ENGINE_RECOVERIES = new HashMap<>();

    private StageBoxSpeakerSoundManager() {
    }

    /**
     * Expected once per client tick; with no level or sound manager, all state is dropped so
     * nothing carries over between worlds.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.getSoundManager() == null) {
            clearAll();
            return;
        }

        Map<Long, SpeakerNetworkGroup> networkGroups = collectNetworkGroups(level);
        Set<Long> syncedNetworks = new HashSet<>();
        for (SpeakerNetworkGroup group : networkGroups.values()) {
            syncNetwork(minecraft, group);
            syncedNetworks.add(group.networkId());
        }
        // Recovery counters for networks with no playable group this tick are dropped, so a
        // session that reappears starts with zero attempts.
        ENGINE_RECOVERIES.keySet().retainAll(syncedNetworks);

        Iterator<Map.Entry<Long, StageBoxSpeakerSoundInstance>> iterator = ACTIVE_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, StageBoxSpeakerSoundInstance> entry = iterator.next();
            StageBoxSpeakerSoundInstance soundInstance = entry.getValue();
            // A sound survives only if it is still running and its network produced a group this
            // tick; anything else is stopped with the engine and removed.
            if (!soundInstance.isStopped() && syncedNetworks.contains(entry.getKey())) {
                continue;
            }

            soundInstance.stopPlayback();
            minecraft.getSoundManager().stop(soundInstance);
            iterator.remove();
        }
    }

    /**
     * Looks first for an active sound that lists this position; if none does, it falls back to the
     * id the block entity resolves to.
     */
    public static void stopSpeaker(BlockPos blockPos) {
        Long networkId = findActiveNetworkForSpeaker(blockPos);
        if (networkId == null) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level != null
                    && minecraft.level.getBlockEntity(blockPos) instanceof StageBoxSpeakerBlockEntity speakerBlockEntity) {
                networkId = resolveClientAudioNetworkId(minecraft.level, speakerBlockEntity);
            }
        }
        if (networkId != null) {
            // Suppression must be recorded before stopNetwork, because it reads the active sound
            // that stopNetwork removes.
            suppressCurrentPlayback(networkId);
            stopNetwork(networkId);
        }
    }

    /**
     * Also wipes the failure and end records, so after this call the same sessions can play again.
     */
    public static void clearAll() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getSoundManager() != null) {
            for (StageBoxSpeakerSoundInstance soundInstance : ACTIVE_SOUNDS.values()) {
                soundInstance.stopPlayback();
                minecraft.getSoundManager().stop(soundInstance);
            }
        }

        ACTIVE_SOUNDS.clear();
        FAILED_PLAYBACKS.clear();
        ENDED_PLAYBACKS.clear();
        SUPPRESSED_PLAYBACKS.clear();
        ENGINE_RECOVERIES.clear();
    }

    /**
     * Groups every loaded speaker by its resolved network id; a group whose create returns null
     * has nothing to play and is left out.
     */
    private static Map<Long, SpeakerNetworkGroup> collectNetworkGroups(ClientLevel level) {
        Map<Long, List<StageBoxSpeakerBlockEntity>> speakersByNetwork = new HashMap<>();
        for (StageBoxSpeakerBlockEntity speakerBlockEntity : StageBoxSpeakerBlockEntity.getLoadedSpeakers(level)) {
            long networkId = resolveClientAudioNetworkId(level, speakerBlockEntity);
            speakersByNetwork
                    .computeIfAbsent(networkId, ignored -> new ArrayList<>())
                    .add(speakerBlockEntity);
        }

        Map<Long, SpeakerNetworkGroup> networkGroups = new HashMap<>();
        for (Map.Entry<Long, List<StageBoxSpeakerBlockEntity>> entry : speakersByNetwork.entrySet()) {
            SpeakerNetworkGroup group = SpeakerNetworkGroup.create(entry.getKey(), entry.getValue());
            if (group != null) {
                networkGroups.put(entry.getKey(), group);
            }
        }

        return networkGroups;
    }

    private static long resolveClientAudioNetworkId(ClientLevel level, StageBoxSpeakerBlockEntity speakerBlockEntity) {
        if (speakerBlockEntity.hasAudioNetworkId()) {
            return speakerBlockEntity.getAudioNetworkId();
        }

        // Without a synced id, the wired network's root position identifies the network.
        return StageBoxSpeakerWireNetwork.findLoadedSpeakerNetwork(level, speakerBlockEntity.getBlockPos())
                .rootPos()
                .asLong();
    }

    /**
     * Checks run in order: local suppression, failure, natural end, then the existing sound. A
     * match on any record stops the network and returns, so a session the server still marks as
     * playing is not restarted after this client stopped, failed or finished it.
     */
    private static void syncNetwork(Minecraft minecraft, SpeakerNetworkGroup group) {
        LocalSuppression suppressedPlayback = SUPPRESSED_PLAYBACKS.get(group.networkId());
        if (suppressedPlayback != null) {
            long currentGameTime = minecraft.level == null ? 0L : minecraft.level.getGameTime();
            // Expiry is inclusive: with expiry 1040, game time 1040 removes the record and falls
            // through to normal sync, so the same session can start again.
            if (suppressedPlayback.isExpired(currentGameTime)) {
                SUPPRESSED_PLAYBACKS.remove(group.networkId());
            } else if (suppressedPlayback.matches(group.songPath(), group.playbackRevision())) {
                stopNetwork(group.networkId());
                return;
            } else {
                // A different song or revision is a new session, so the old suppression no longer
                // applies.
                SUPPRESSED_PLAYBACKS.remove(group.networkId());
            }
        }

        FailedPlayback failedPlayback = FAILED_PLAYBACKS.get(group.networkId());
        if (failedPlayback != null) {
            if (failedPlayback.matches(group.songPath(), group.playbackRevision())) {
                stopNetwork(group.networkId());
                return;
            }
            FAILED_PLAYBACKS.remove(group.networkId());
        }

        EndedPlayback endedPlayback = ENDED_PLAYBACKS.get(group.networkId());
        if (endedPlayback != null) {
            if (endedPlayback.matches(group.songPath(), group.playbackRevision())) {
                stopNetwork(group.networkId());
                return;
            }
            ENDED_PLAYBACKS.remove(group.networkId());
        }

        // An existing sound under another key is reused only if it is running, has the same
        // session and shares a speaker position.
        StageBoxSpeakerSoundInstance existing = ACTIVE_SOUNDS.get(group.networkId());
        if (existing == null) {
            // The network id may have changed (e.g. speakers re-wired); keep the running sound if it fits.
            Long adoptedKey = findAdoptableSoundKey(group);
            if (adoptedKey != null) {
                existing = ACTIVE_SOUNDS.remove(adoptedKey);
                ACTIVE_SOUNDS.put(group.networkId(), existing);
            }
        }
        // Failure is checked before natural end, so a sound with both flags is reported as an
        // error.
        if (existing != null && existing.hasFailed()) {
            handlePlaybackFailure(minecraft, group, existing);
            return;
        }
        if (existing != null && existing.hasEndedNaturally()) {
            handleNaturalPlaybackEnd(minecraft, group, existing);
            return;
        }
        // A running sound with the same session is kept and only updated in place, unless the
        // recovery tracker asks for a restart.
        if (existing != null
                && !existing.isStopped()
                && existing.matchesPlaybackSession(group.songPath(), group.playbackRevision())) {
            EngineRecovery recovery = ENGINE_RECOVERIES.computeIfAbsent(
                    group.networkId(),
                    ignored -> new EngineRecovery(group.songPath(), group.playbackRevision())
            );
            if (!recovery.shouldRestart(minecraft, existing, minecraft.level.getGameTime())) {
                existing.updateNetworkState(
                        group.networkId(),
                        group.speakerPositions(),
                        group.contributorPositions(),
                        group.volumeScale(),
                        group.targetPlaybackTicks(),
                        group.durationTicks(),
                        group.playStartGameTime(),
                        group.hasPlayStartGameTime()
                );
                return;
            }
        }

        // Reached with no sound, a stopped sound, a different session or a recovery restart.
        // Stopping first keeps the engine from holding two instances for one network.
        stopNetwork(group.networkId());
        EngineRecovery recovery = ENGINE_RECOVERIES.get(group.networkId());
        // The tracker is kept when the session is unchanged, so restart attempts accumulate across
        // restarts and the cap of 3 holds.
        if (recovery == null || !recovery.matches(group.songPath(), group.playbackRevision())) {
            ENGINE_RECOVERIES.put(group.networkId(), new EngineRecovery(
                    group.songPath(),
                    group.playbackRevision()
            ));
        }
        long clientGameTime = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        StageBoxSpeakerSoundInstance soundInstance = new StageBoxSpeakerSoundInstance(
                group.networkId(),
                group.reportBlockPos(),
                group.songPath(),
                group.targetPlaybackTicks(),
                group.durationTicks(),
                group.playbackRevision(),
                group.playStartGameTime(),
                group.hasPlayStartGameTime(),
                clientGameTime,
                group.speakerPositions(),
                group.contributorPositions(),
                group.volumeScale()
        );

        // If the engine throws on play, the instance is never stored; the failure path records it,
        // shows the message and reports it to the server.
        try {
            minecraft.getSoundManager().play(soundInstance);
            ACTIVE_SOUNDS.put(group.networkId(), soundInstance);
        } catch (RuntimeException exception) {
            soundInstance.failPlayback("Could not start StageBox speaker network sound", exception);
            handlePlaybackFailure(minecraft, group, soundInstance);
        }
    }

    /**
     * Restarts a sound that the sound engine silently dropped after it had been playing,
     * limited per playback session and rate-limited by a cooldown.
     */
    private static final class EngineRecovery {
        private final String songPath;
        private final int playbackRevision;
        /**
         * Set once the engine reports the sound active; a sound never seen active is never
         * restarted, so a sound that never started cannot loop through restarts.
         */
        private boolean observedActive;
        private int inactiveTicks;
        private int attempts;
        /**
         * Long.MIN_VALUE means no attempt yet, which skips the cooldown check for the first
         * restart.
         */
        private long lastAttemptGameTime = Long.MIN_VALUE;

        private EngineRecovery(String songPath, int playbackRevision) {
            this.songPath = songPath;
            this.playbackRevision = playbackRevision;
        }

        private boolean matches(String songPath, int playbackRevision) {
            return this.playbackRevision == playbackRevision && this.songPath.equals(songPath);
        }

        /**
         * Active resets the counter. While either the master or records volume is zero, inactive
         * ticks are not counted. Example: inactive ticks 1 and 2 return false, tick 3 may restart
         * if fewer than 3 attempts were made. With the last attempt at 1000, a request at 1030 is
         * refused and one at 1040 passes. inactiveTicks keeps growing while the cooldown blocks.
         */
        private boolean shouldRestart(Minecraft minecraft, StageBoxSpeakerSoundInstance sound, long gameTime) {
            if (minecraft.getSoundManager().isActive(sound)) {
                observedActive = true;
                inactiveTicks = 0;
                return false;
            }
            if (!observedActive
                    || minecraft.options.getSoundSourceVolume(SoundSource.MASTER) <= 0.0F
                    || minecraft.options.getSoundSourceVolume(SoundSource.RECORDS) <= 0.0F) {
                return false;
            }

            inactiveTicks++;
            if (inactiveTicks < ENGINE_INACTIVE_GRACE_TICKS
                    || attempts >= MAX_ENGINE_RECOVERIES_PER_SESSION) {
                return false;
            }
            if (lastAttemptGameTime != Long.MIN_VALUE
                    && gameTime - lastAttemptGameTime < ENGINE_RECOVERY_COOLDOWN_TICKS) {
                return false;
            }

            attempts++;
            lastAttemptGameTime = gameTime;
            inactiveTicks = 0;
            return true;
        }
    }

    /**
     * The group's own key is skipped, since syncNetwork calls this only when that key has no
     * sound.
     */
    private static Long findAdoptableSoundKey(SpeakerNetworkGroup group) {
        for (Map.Entry<Long, StageBoxSpeakerSoundInstance> entry : ACTIVE_SOUNDS.entrySet()) {
            if (entry.getKey().equals(group.networkId())) {
                continue;
            }

            StageBoxSpeakerSoundInstance soundInstance = entry.getValue();
            if (!soundInstance.isStopped()
                    && soundInstance.matchesPlaybackSession(group.songPath(), group.playbackRevision())
                    && soundInstance.hasAnySpeaker(group.speakerPositions())) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Returns the first match in hash-map order; a position listed by two sounds gives either key.
     */
    private static Long findActiveNetworkForSpeaker(BlockPos blockPos) {
        for (Map.Entry<Long, StageBoxSpeakerSoundInstance> entry : ACTIVE_SOUNDS.entrySet()) {
            if (entry.getValue().containsSpeaker(blockPos)) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Does nothing when no sound is stored; stopPlayback on the instance comes before the engine
     * stop.
     */
    private static void stopNetwork(long networkId) {
        Minecraft minecraft = Minecraft.getInstance();
        StageBoxSpeakerSoundInstance existing = ACTIVE_SOUNDS.remove(networkId);
        if (existing != null && minecraft.getSoundManager() != null) {
            existing.stopPlayback();
            minecraft.getSoundManager().stop(existing);
        }
    }

    /**
     * Only records a suppression when a sound is active, expiring LOCAL_SUPPRESSION_TICKS after
     * the current game time.
     */
    private static void suppressCurrentPlayback(long networkId) {
        StageBoxSpeakerSoundInstance existing = ACTIVE_SOUNDS.get(networkId);
        if (existing == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        long currentGameTime = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        SUPPRESSED_PLAYBACKS.put(networkId, new LocalSuppression(
                existing.getSongPath(),
                existing.getPlaybackRevision(),
                currentGameTime + LOCAL_SUPPRESSION_TICKS
        ));
    }

    /**
     * The failure record is stored first so the next tick will not retry this session; the error
     * packet is sent only while a server connection exists.
     */
    private static void handlePlaybackFailure(
            Minecraft minecraft,
            SpeakerNetworkGroup group,
            StageBoxSpeakerSoundInstance soundInstance
    ) {
        FAILED_PLAYBACKS.put(group.networkId(), new FailedPlayback(
                soundInstance.getSongPath(),
                soundInstance.getPlaybackRevision()
        ));
        stopNetwork(group.networkId());
        notifyPlaybackFailure(minecraft, soundInstance);
        if (minecraft.getConnection() != null) {
            StageBoxNetwork.sendToServer(new SpeakerPlaybackErrorPacket(
                    group.reportBlockPos(),
                    soundInstance.getSongPath(),
                    soundInstance.getPlaybackRevision()
            ));
        }
    }

    /**
     * The end record keeps the finished session from replaying while the server still reports it
     * as playing, until the song or revision changes.
     */
    private static void handleNaturalPlaybackEnd(
            Minecraft minecraft,
            SpeakerNetworkGroup group,
            StageBoxSpeakerSoundInstance soundInstance
    ) {
        ENDED_PLAYBACKS.put(group.networkId(), new EndedPlayback(
                soundInstance.getSongPath(),
                soundInstance.getPlaybackRevision()
        ));
        stopNetwork(group.networkId());
        if (minecraft.getConnection() != null) {
            StageBoxNetwork.sendToServer(new SpeakerPlaybackEndedPacket(
                    group.reportBlockPos(),
                    soundInstance.getSongPath(),
                    soundInstance.getPlaybackRevision()
            ));
        }
    }

    /**
     * The true flag shows the message in the action bar; the song is named by its library display
     * name.
     */
    private static void notifyPlaybackFailure(Minecraft minecraft, StageBoxSpeakerSoundInstance soundInstance) {
        if (minecraft.player == null) {
            return;
        }

        String songName = StageBoxMusicLibrary.getSongDisplayName(soundInstance.getSongPath());
        minecraft.player.displayClientMessage(
                Component.literal("StageBox: Khong phat duoc \"" + songName + "\". Da dung loa."),
                true
        );
    }

    /**
     * Skips null and removed entries; returns null when none remain, which makes create drop the
     * group.
     */
    private static StageBoxSpeakerBlockEntity resolveCanonicalSpeaker(List<StageBoxSpeakerBlockEntity> speakers) {
        StageBoxSpeakerBlockEntity canonical = null;
        for (StageBoxSpeakerBlockEntity speaker : speakers) {
            if (speaker == null || speaker.isRemoved()) {
                continue;
            }
            if (canonical == null || isNewerPlaybackState(speaker, canonical)) {
                canonical = speaker;
            }
        }
        return canonical;
    }

    /**
     * Order: higher mergePriority state, then higher revision, then a non-empty song over an empty
     * one, then the lower position. Example: same state, revision and song at y=64 and y=70, the
     * speaker at y=64 wins. Two different non-empty songs return false, so the speaker met first
     * stays canonical.
     */
    private static boolean isNewerPlaybackState(
            StageBoxSpeakerBlockEntity candidate,
            StageBoxSpeakerBlockEntity current
    ) {
        StageBoxPlaybackState candidateState = candidate.getPlaybackState();
        StageBoxPlaybackState currentState = current.getPlaybackState();
        if (candidateState != currentState) {
            return candidateState.mergePriority() > currentState.mergePriority();
        }

        if (candidate.getPlaybackRevision() != current.getPlaybackRevision()) {
            return candidate.getPlaybackRevision() > current.getPlaybackRevision();
        }

        if (!candidate.getPlayingSongPath().equals(current.getPlayingSongPath())) {
            return !candidate.getPlayingSongPath().isEmpty() && current.getPlayingSongPath().isEmpty();
        }

        return compareBlockPos(candidate.getBlockPos(), current.getBlockPos()) < 0;
    }

    /**
     * Compares by y, then x, then z.
     */
    private static int compareBlockPos(BlockPos first, BlockPos second) {
        int yCompare = Integer.compare(first.getY(), second.getY());
        if (yCompare != 0) {
            return yCompare;
        }

        int xCompare = Integer.compare(first.getX(), second.getX());
        if (xCompare != 0) {
            return xCompare;
        }

        return Integer.compare(first.getZ(), second.getZ());
    }

    /**
     * Snapshot of one network's playback, rebuilt every tick from the loaded speakers.
     */
    private record SpeakerNetworkGroup(
            long networkId,
            String songPath,
            int targetPlaybackTicks,
            int durationTicks,
            int playbackRevision,
            long playStartGameTime,
            boolean hasPlayStartGameTime,
            float volumeScale,
            List<BlockPos> speakerPositions,
            List<BlockPos> contributorPositions,
            BlockPos reportBlockPos
    ) {
        /**
         * Returns null when there is no canonical speaker, it is not playing, its song path is
         * empty, playback is past the duration, or no speaker contributes.
         */
        private static SpeakerNetworkGroup create(long networkId, List<StageBoxSpeakerBlockEntity> speakers) {
            StageBoxSpeakerBlockEntity canonical = resolveCanonicalSpeaker(speakers);
            if (canonical == null
                    || !canonical.getPlaybackState().isPlaying()
                    || canonical.getPlayingSongPath().isEmpty()) {
                return null;
            }

            int durationTicks = resolveDurationTicks(speakers, canonical);
            int targetPlaybackTicks = canonical.getSynchronizedPlaybackTicks();
            // A duration of zero or less counts as unknown and never ends the group; with duration
            // 2400, target 2400 already returns null.
            if (durationTicks > 0 && targetPlaybackTicks >= durationTicks) {
                return null;
            }

            List<BlockPos> speakerPositions = new ArrayList<>();
            List<BlockPos> contributorPositions = new ArrayList<>();
            // Every non-removed speaker is a position, but only active and playing speakers count
            // as contributors.
            for (StageBoxSpeakerBlockEntity speaker : speakers) {
                if (speaker == null || speaker.isRemoved()) {
                    continue;
                }

                BlockPos speakerPos = speaker.getBlockPos().immutable();
                speakerPositions.add(speakerPos);
                if (speaker.isActive() && speaker.getPlaybackState().isPlaying()) {
                    contributorPositions.add(speakerPos);
                }
            }

            if (contributorPositions.isEmpty()) {
                return null;
            }

            return new SpeakerNetworkGroup(
                    networkId,
                    canonical.getPlayingSongPath(),
                    targetPlaybackTicks,
                    durationTicks,
                    canonical.getPlaybackRevision(),
                    canonical.getPlayStartGameTime(),
                    canonical.hasPlayStartGameTime(),
                    canonical.getVolumeScale(),
                    List.copyOf(speakerPositions),
                    List.copyOf(contributorPositions),
                    canonical.getBlockPos().immutable()
            );
        }

        /**
         * Takes the largest duration among playing speakers with the canonical's revision and
         * song; canonical 0 and another speaker 2400 gives 2400.
         */
        private static int resolveDurationTicks(
                List<StageBoxSpeakerBlockEntity> speakers,
                StageBoxSpeakerBlockEntity canonical
        ) {
            int durationTicks = canonical.getPlayingDurationTicks();
            for (StageBoxSpeakerBlockEntity speaker : speakers) {
                if (speaker == null
                        || !speaker.getPlaybackState().isPlaying()
                        || speaker.getPlaybackRevision() != canonical.getPlaybackRevision()
                        || !speaker.getPlayingSongPath().equals(canonical.getPlayingSongPath())) {
                    continue;
                }

                durationTicks = Math.max(durationTicks, speaker.getPlayingDurationTicks());
            }
            return durationTicks;
        }
    }

    /**
     * Matches only on equal revision and equal song path.
     */
    private record FailedPlayback(String songPath, int playbackRevision) {
        private boolean matches(String songPath, int playbackRevision) {
            return this.playbackRevision == playbackRevision && this.songPath.equals(songPath);
        }
    }

    private record EndedPlayback(String songPath, int playbackRevision) {
        private boolean matches(String songPath, int playbackRevision) {
            return this.playbackRevision == playbackRevision && this.songPath.equals(songPath);
        }
    }

    /**
     * expiresGameTime is an absolute game time, not a tick count.
     */
    private record LocalSuppression(
            String songPath,
            int playbackRevision,
            long expiresGameTime
    ) {
        private boolean matches(String songPath, int playbackRevision) {
            return this.playbackRevision == playbackRevision && this.songPath.equals(songPath);
        }

        private boolean isExpired(long currentGameTime) {
            return currentGameTime >= expiresGameTime;
        }
    }
}
