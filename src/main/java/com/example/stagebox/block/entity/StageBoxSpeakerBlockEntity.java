/*
 * Holds one speaker's playback session: selection, playing song, state, position, revision,
 * duration and volume. It keeps that session equal on every speaker wired to it. Each server
 * action changes this speaker, commits it, then copies the session to the other speakers and
 * commits each of them. A commit saves the entity, keeps the block's ACTIVE state in step, sends a
 * block update to clients and, when playback changed, queues the position for a device push. At
 * the end of each server level tick, processPendingDevicePlaybackSyncs first reconciles networks,
 * giving each one an audio id and one canonical session, then pushes playback to the devices of
 * the networks that changed. Static per-level maps, weakly keyed, hold the loaded speakers and the
 * pending work, and clearLevelState empties them.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.client.sound.StageBoxSpeakerSoundManager;
import com.example.stagebox.light.StageBoxEmitterLighting;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxOggDurationCache;
import com.example.stagebox.speaker.StageBoxPlaybackState;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

// Every speaker of a wired network holds the same playback session; the server changes all of them at once.
public class StageBoxSpeakerBlockEntity extends BlockEntity {
    /**
     * A weak set, so a speaker that is no longer referenced anywhere else drops out even if
     * setRemoved never ran. The wrapper is synchronized, but iterating it still needs a lock on
     * the set, as getLoadedSpeakers takes.
     */
    private static final Set<StageBoxSpeakerBlockEntity> LOADED_SPEAKERS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Speaker positions per level whose playback state or active flag changed, waiting for the
     * device push at the end of the tick.
     */
    private static final Map<Level, Set<BlockPos>> PENDING_DEVICE_SYNCS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Speaker positions per level that were loaded and still need their network's audio id and
     * session reconciled.
     */
    private static final Map<Level, Set<BlockPos>> PENDING_NETWORK_REFRESHES =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * The wire topology revision last seen per level. A different value makes the next pass
     * refresh every loaded speaker.
     */
    private static final Map<Level, Long> SEEN_TOPOLOGY_REVISIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * At 20 ticks a second this is 864000 ticks, twelve hours. Both set and stored durations are
     * clamped to it.
     */
    public static final int MAX_DURATION_TICKS = 20 * 60 * 60 * 12;
    private static final int DEFAULT_VOLUME_PERCENT = 100;

    /**
     * The selected fields are what is chosen; the playing fields are what the session plays. Only
     * play sets both sets of fields together.
     */
    private String selectedPlaylistName = "";
    private String selectedSongPath = "";
    private String playingPlaylistName = "";
    private String playingSongPath = "";
    private StageBoxPlaybackState playbackState = StageBoxPlaybackState.STOPPED;
    // Position when the session last changed; while playing, the live position follows playStartGameTime.
    private int playbackTicks;
    /**
     * Raised by play, stop and seek across the whole network. Ended and error reports carry a
     * revision, and a stale one is ignored.
     */
    private int playbackRevision;
    /**
     * A value of 0 means the length is unknown: the position is not capped and serverTick never
     * ends the song.
     */
    private int playingDurationTicks;
    /**
     * The game time at which the song would have been at position 0. It is only read while
     * hasPlayStartGameTime is set, and the actions set that flag only for a playing session.
     */
    private long playStartGameTime;
    private boolean hasPlayStartGameTime;
    private int volumePercent = DEFAULT_VOLUME_PERCENT;
    /**
     * The network's root position packed into a long by refreshNetworks. The flag tells a stored 0
     * apart from no id at all.
     */
    private long audioNetworkId;
    private boolean hasAudioNetworkId;

    public StageBoxSpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get(), pos, state);
    }

    // ── Loaded speakers ──────────────────────────────────────────────────────

    @Override
    public void onLoad() {
        super.onLoad();
        // Registered on both sides so getLoadedSpeakers can find this speaker.
        LOADED_SPEAKERS.add(this);
        if (level != null && !level.isClientSide) {
            // On the server the network is marked loaded and emitter lighting is queued. The
            // position also waits for the next refresh, so a speaker that loads in takes on its
            // network's id and session.
            StageBoxSpeakerWireNetwork.markNetworkLoaded(level, worldPosition);
            StageBoxEmitterLighting.queue(level, worldPosition);
            pendingSet(PENDING_NETWORK_REFRESHES, level).add(worldPosition.immutable());
        }
    }

    @Override
    public void setRemoved() {
        LOADED_SPEAKERS.remove(this);
        if (level != null) {
            if (level.isClientSide) {
                // Client side only: the sound manager is a client class.
                StageBoxSpeakerSoundManager.stopSpeaker(worldPosition);
            } else {
                // The server calls the same network hook on unload as it does on load.
                StageBoxSpeakerWireNetwork.markNetworkLoaded(level, worldPosition);
            }
        }
        super.setRemoved();
    }

    /**
     * Returns a new list of live speakers in this exact level, sorted by Y, then X, then Z, so
     * every caller sees the same order. A null level matches speakers that have no level.
     */
    public static List<StageBoxSpeakerBlockEntity> getLoadedSpeakers(@Nullable Level level) {
        List<StageBoxSpeakerBlockEntity> result = new ArrayList<>();
        // Iterating a synchronized set requires holding its lock; the sort runs after the lock is
        // released.
        synchronized (LOADED_SPEAKERS) {
            for (StageBoxSpeakerBlockEntity speaker : LOADED_SPEAKERS) {
                if (speaker != null && !speaker.isRemoved() && speaker.getLevel() == level) {
                    result.add(speaker);
                }
            }
        }
        result.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));
        return result;
    }

    // After a wiring change: synced devices still on their speaker's network go to follow, the rest to orphaned.
    public static <T extends BlockEntity> void syncDevicesWithControllers(
            Level level,
            List<T> synced,
            Function<T, BlockPos> controllerPos,
            Function<StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot, List<T>> members,
            BiConsumer<T, StageBoxSpeakerBlockEntity> follow,
            Consumer<T> orphaned
    ) {
        // Devices are keyed by position, so when two share a position only the last one is kept.
        // An empty list returns at once, without looking up any network.
        Map<BlockPos, T> waiting = new HashMap<>();
        for (T device : synced) {
            waiting.put(device.getBlockPos(), device);
        }
        if (waiting.isEmpty()) {
            return;
        }

        Set<BlockPos> visitedSpeakers = new HashSet<>();
        for (StageBoxSpeakerBlockEntity speaker : getLoadedSpeakers(level)) {
            // A speaker already reached as part of an earlier network is skipped, so each network
            // is walked once.
            if (!visitedSpeakers.add(speaker.getBlockPos())) {
                continue;
            }

            StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network =
                    StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
            Map<BlockPos, StageBoxSpeakerBlockEntity> controllers = new HashMap<>();
            for (StageBoxSpeakerBlockEntity connectedSpeaker : network.speakers()) {
                visitedSpeakers.add(connectedSpeaker.getBlockPos());
                controllers.put(connectedSpeaker.getBlockPos(), connectedSpeaker);
            }

            // A device follows only if it is still waiting and its own controller position is one
            // of this network's speakers. Example: a device synced to speaker A follows A while
            // both are on one network; after the wire is cut it finds no A and ends up orphaned.
            for (T device : members.apply(network)) {
                StageBoxSpeakerBlockEntity controller = controllers.get(controllerPos.apply(device));
                if (waiting.containsKey(device.getBlockPos()) && controller != null) {
                    follow.accept(device, controller);
                    // The device is removed once handled, so a later network cannot claim it again
                    // and it is not orphaned at the end.
                    waiting.remove(device.getBlockPos());
                }
            }
        }

        waiting.values().forEach(orphaned);
    }

    /**
     * Drops every record for the level at once instead of waiting for the weak keys to be
     * collected.
     */
    public static void clearLevelState(Level level) {
        PENDING_DEVICE_SYNCS.remove(level);
        PENDING_NETWORK_REFRESHES.remove(level);
        SEEN_TOPOLOGY_REVISIONS.remove(level);
        synchronized (LOADED_SPEAKERS) {
            LOADED_SPEAKERS.removeIf(speaker -> speaker.getLevel() == level);
        }
    }

    // ── Read accessors ───────────────────────────────────────────────────────

    public StageBoxPlaybackState getPlaybackState() {
        return playbackState;
    }

    public int getPlaybackRevision() {
        return playbackRevision;
    }

    public String getPlayingSongPath() {
        return playingSongPath;
    }

    public String getPlayingPlaylistName() {
        return playingPlaylistName;
    }

    public String getSelectedPlaylistName() {
        return selectedPlaylistName;
    }

    public String getSelectedSongPath() {
        return selectedSongPath;
    }

    // The live position while playing, otherwise the stored one.
    public int getPlaybackTicks() {
        return getSynchronizedPlaybackTicks();
    }

    // Stays below the known duration, so the clients see the song end on their own clock and report it.
    public int getSynchronizedPlaybackTicks() {
        // Example: a song started at game time 1000 with 6000 ticks gives 300 at game time 1300.
        // At game time 7100 it gives 5999.
        if (playbackState.isPlaying() && hasPlayStartGameTime && level != null) {
            return clampPlaybackTicks(level.getGameTime() - playStartGameTime);
        }
        return clampPlaybackTicks(playbackTicks);
    }

    public int getPlayingDurationTicks() {
        return playingDurationTicks;
    }

    public boolean hasPlayStartGameTime() {
        return hasPlayStartGameTime;
    }

    public long getPlayStartGameTime() {
        return playStartGameTime;
    }

    public float getVolumeScale() {
        // A volume of 75 percent gives 0.75.
        return volumePercent / 100.0F;
    }

    public int getVolumePercent() {
        return volumePercent;
    }

    // Read by the screen; nothing in the mod sets it.
    public boolean isAutoPaused() {
        return false;
    }

    public boolean isActive() {
        return playbackState.isPlaying() && !isAutoPaused();
    }

    public boolean hasAudioNetworkId() {
        return hasAudioNetworkId;
    }

    public long getAudioNetworkId() {
        return audioNetworkId;
    }

    public StageLightDeviceContext getStageLightDeviceContext() {
        // Pairs this speaker's position with whether it is playing. Stage light commands and syncs
        // use it as the controller and the playing flag.
        return new StageLightDeviceContext(worldPosition.immutable(), playbackState.isPlaying());
    }

    // ── Playback actions (server, whole network) ─────────────────────────────

    public void selectSong(String playlistName, String songPath) {
        // Only the selection changes; the playing song, state and revision stay as they were.
        applyToNetwork(speaker -> {
            speaker.selectedPlaylistName = playlistName;
            speaker.selectedSongPath = songPath;
        });
    }

    // A duration of 0 is looked up in the server's music folder.
    public void play(String playlistName, String songPath, int durationTicks) {
        // A missing level or an empty song path does nothing.
        if (level == null || songPath.isEmpty()) {
            return;
        }
        // A given duration of 2400 is used as it is. A duration of 0 asks the cache, and its
        // answer may itself be 0, which means unknown.
        int duration = durationTicks > 0 ? durationTicks : StageBoxOggDurationCache.getDurationTicks(songPath);
        // The revision and game time are taken once, so every speaker of the network gets exactly
        // the same values.
        int revision = nextRevision();
        long gameTime = level.getGameTime();
        applyToNetwork(speaker -> {
            speaker.selectedPlaylistName = playlistName;
            speaker.selectedSongPath = songPath;
            speaker.playingPlaylistName = playlistName;
            speaker.playingSongPath = songPath;
            speaker.playbackState = StageBoxPlaybackState.PLAYING;
            speaker.playbackTicks = 0;
            speaker.playbackRevision = revision;
            speaker.playingDurationTicks = Math.clamp(duration, 0, MAX_DURATION_TICKS);
            speaker.playStartGameTime = gameTime;
            speaker.hasPlayStartGameTime = true;
        });
    }

    public void pause() {
        if (!playbackState.isPlaying()) {
            return;
        }
        // The live position is frozen before the start time is dropped. Started at 1000 and paused
        // at 1300, the stored position is 300.
        int position = getSynchronizedPlaybackTicks();
        applyToNetwork(speaker -> {
            speaker.playbackState = StageBoxPlaybackState.PAUSED;
            speaker.playbackTicks = position;
            speaker.hasPlayStartGameTime = false;
            speaker.playStartGameTime = 0L;
        });
    }

    public void resume() {
        if (level == null || !playbackState.isPaused()) {
            return;
        }
        // Pause and resume keep the revision; only play, stop and seek raise it.
        int position = getSynchronizedPlaybackTicks();
        // The start is moved back by the position so the live clock carries on. Paused at 300 and
        // resumed at game time 5000, the start becomes 4700.
        long start = level.getGameTime() - position;
        applyToNetwork(speaker -> {
            speaker.playbackState = StageBoxPlaybackState.PLAYING;
            speaker.playbackTicks = position;
            speaker.playStartGameTime = start;
            speaker.hasPlayStartGameTime = true;
        });
    }

    public void stop() {
        // A stopped session is left as it is, including its revision.
        if (playbackState.isStopped()) {
            return;
        }
        int revision = nextRevision();
        applyToNetwork(speaker -> {
            speaker.playbackState = StageBoxPlaybackState.STOPPED;
            speaker.playbackTicks = 0;
            speaker.playbackRevision = revision;
            speaker.hasPlayStartGameTime = false;
            speaker.playStartGameTime = 0L;
        });
    }

    public void setVolumePercent(int volumePercent) {
        // Out-of-range values are pulled in: 150 becomes 100 and -5 becomes 0.
        int clamped = Math.clamp(volumePercent, 0, 100);
        applyToNetwork(speaker -> speaker.volumePercent = clamped);
    }

    // The new revision makes clients reopen the stream.
    public void seek(String songPath, int ticks) {
        // The song path is compared ignoring case. A seek while stopped, or for another song, is
        // dropped.
        if (level == null || playbackState.isStopped() || !playingSongPath.equalsIgnoreCase(songPath)) {
            return;
        }
        // The position is clamped like the live one, so a seek past the end of a 6000-tick song
        // lands on 5999.
        int position = clampPlaybackTicks(ticks);
        int revision = nextRevision();
        long start = level.getGameTime() - position;
        boolean playing = playbackState.isPlaying();
        applyToNetwork(speaker -> {
            speaker.playbackTicks = position;
            speaker.playbackRevision = revision;
            // While paused no start time is kept, so the new position is only stored and resume
            // continues from it.
            speaker.hasPlayStartGameTime = playing;
            speaker.playStartGameTime = playing ? start : 0L;
        });
    }

    // Only a report for the current song and revision ends the session.
    public void handlePlaybackEnded(String songPath, int revision) {
        endCurrentSession(songPath, revision);
    }

    // Only a report for the current song and revision stops the session.
    public void handlePlaybackError(String songPath, int revision) {
        endCurrentSession(songPath, revision);
    }

    private void endCurrentSession(String songPath, int revision) {
        // The song path must match exactly here, case included.
        if (!playbackState.isStopped()
                && revision == playbackRevision
                && playingSongPath.equals(songPath)) {
            stop();
        }
    }

    /**
     * Example: a song started at 1000 with 6000 ticks stops at game time 7000, when the difference
     * reaches 6000. A duration of 0 is never ended here.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, StageBoxSpeakerBlockEntity speaker) {
        // The server ends a song itself once its known duration has passed.
        if (speaker.playbackState.isPlaying()
                && speaker.hasPlayStartGameTime
                && speaker.playingDurationTicks > 0
                && level.getGameTime() - speaker.playStartGameTime >= speaker.playingDurationTicks) {
            speaker.stop();
        }
    }

    /**
     * Takes the highest revision on the network and adds one, so a speaker that joined with a
     * newer revision is never undercut. Revisions 4 and 7 give 8, and Integer.MAX_VALUE wraps to
     * 1.
     */
    private int nextRevision() {
        int revision = playbackRevision;
        for (StageBoxSpeakerBlockEntity speaker : networkSpeakers()) {
            revision = Math.max(revision, speaker.playbackRevision);
        }
        return revision == Integer.MAX_VALUE ? 1 : revision + 1;
    }

    private List<StageBoxSpeakerBlockEntity> networkSpeakers() {
        List<StageBoxSpeakerBlockEntity> speakers = new ArrayList<>(StageBoxSpeakerWireNetwork.findConnectedSpeakers(this));
        // The connected list may leave this speaker out, so it is added to make sure callers
        // always cover it.
        if (!speakers.contains(this)) {
            speakers.add(this);
        }
        return speakers;
    }

    // Applies the change to this speaker, then copies the session to the other speakers of the network.
    private void applyToNetwork(Consumer<StageBoxSpeakerBlockEntity> change) {
        // Only the server changes sessions. Clients learn of changes through the block update that
        // commitSession sends.
        if (level == null || level.isClientSide) {
            return;
        }
        // The state and active flag are captured before the change so commitSession can tell
        // whether playback really changed.
        StageBoxPlaybackState previousState = playbackState;
        boolean previousActive = isActive();
        change.accept(this);
        // This speaker commits first, and the others then copy the already changed session from
        // it.
        commitSession(previousState, previousActive);
        for (StageBoxSpeakerBlockEntity speaker : networkSpeakers()) {
            if (speaker != this) {
                StageBoxPlaybackState speakerState = speaker.playbackState;
                // Each speaker's own old values are captured, so its commit only queues a push if
                // its own playback changed.
                boolean speakerActive = speaker.isActive();
                speaker.copySessionFrom(this);
                speaker.commitSession(speakerState, speakerActive);
            }
        }
    }

    private void copySessionFrom(StageBoxSpeakerBlockEntity source) {
        selectedPlaylistName = source.selectedPlaylistName;
        selectedSongPath = source.selectedSongPath;
        playingPlaylistName = source.playingPlaylistName;
        playingSongPath = source.playingSongPath;
        playbackState = source.playbackState;
        playbackTicks = source.playbackTicks;
        playbackRevision = source.playbackRevision;
        playingDurationTicks = source.playingDurationTicks;
        playStartGameTime = source.playStartGameTime;
        hasPlayStartGameTime = source.hasPlayStartGameTime;
        volumePercent = source.volumePercent;
    }

    /**
     * Compares exactly the fields that copySessionFrom copies; the audio id is left out.
     * refreshNetworks therefore copies only to speakers whose session differs.
     */
    private boolean hasSameSession(StageBoxSpeakerBlockEntity other) {
        return selectedPlaylistName.equals(other.selectedPlaylistName)
                && selectedSongPath.equals(other.selectedSongPath)
                && playingPlaylistName.equals(other.playingPlaylistName)
                && playingSongPath.equals(other.playingSongPath)
                && playbackState == other.playbackState
                && playbackTicks == other.playbackTicks
                && playbackRevision == other.playbackRevision
                && playingDurationTicks == other.playingDurationTicks
                && playStartGameTime == other.playStartGameTime
                && hasPlayStartGameTime == other.hasPlayStartGameTime
                && volumePercent == other.volumePercent;
    }

    // Saves, keeps ACTIVE in step, syncs clients and queues the device push when playback changed.
    private void commitSession(StageBoxPlaybackState previousState, boolean previousActive) {
        // setChanged runs on both sides; everything after it runs only on the server.
        setChanged();
        if (level == null || level.isClientSide) {
            return;
        }
        BlockState state = getBlockState();
        boolean active = isActive();
        // The block state is written only when ACTIVE differs, and is read again afterwards
        // because setBlock replaced it.
        if (state.hasProperty(StageBoxSpeakerBlock.ACTIVE) && state.getValue(StageBoxSpeakerBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(StageBoxSpeakerBlock.ACTIVE, active), Block.UPDATE_ALL);
            state = getBlockState();
        }
        // An update is always sent, so clients get the new session tag even when the block state
        // did not change.
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        // Only a change of state or active flag queues the device push. A volume change, or a seek
        // while playing, does not.
        if (previousState != playbackState || previousActive != active) {
            pendingSet(PENDING_DEVICE_SYNCS, level).add(worldPosition.immutable());
        }
    }

    private int clampPlaybackTicks(long ticks) {
        // A negative value becomes 0, a known duration caps the value at duration minus 1, and the
        // long is narrowed to an int without overflow.
        long clamped = Math.max(0L, ticks);
        if (playingDurationTicks > 0) {
            clamped = Math.min(clamped, playingDurationTicks - 1L);
        }
        return (int) Math.min(clamped, Integer.MAX_VALUE);
    }

    // ── Network changes and device sync (server, end of level tick) ─────────

    // End of each server level tick: a wiring change or a newly loaded speaker gives each network one audio id and
    // session; then the playback changes reach the network's devices.
    public static void processPendingDevicePlaybackSyncs(Level level) {
        if (level == null || level.isClientSide) {
            return;
        }

        // Taking the pending set removes it, so positions queued while this pass runs wait for the
        // next one.
        Set<BlockPos> refresh = takePending(PENDING_NETWORK_REFRESHES, level);
        long topologyRevision = StageBoxSpeakerWireNetwork.getRuntimeTopologyRevision(level);
        // put returns the previous revision. On the first pass for a level it returns null, so
        // every loaded speaker is refreshed then.
        Long seenRevision = SEEN_TOPOLOGY_REVISIONS.put(level, topologyRevision);
        if (seenRevision == null || seenRevision != topologyRevision) {
            for (StageBoxSpeakerBlockEntity speaker : getLoadedSpeakers(level)) {
                refresh.add(speaker.getBlockPos().immutable());
            }
        }
        if (!refresh.isEmpty()) {
            refreshNetworks(level, refresh);
        }

        // Device syncs are taken after the refresh, so speakers whose session the refresh changed
        // are pushed in this same pass.
        Set<BlockPos> pending = takePending(PENDING_DEVICE_SYNCS, level);
        Set<BlockPos> visited = new HashSet<>();
        for (BlockPos speakerPos : pending) {
            // Positions in unloaded chunks, with no live speaker, or already covered by an earlier
            // network are skipped. One push serves the whole network.
            if (visited.contains(speakerPos)
                    || !level.hasChunkAt(speakerPos)
                    || !(level.getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)
                    || speaker.isRemoved()) {
                continue;
            }
            StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network =
                    StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
            for (StageBoxSpeakerBlockEntity connected : network.speakers()) {
                visited.add(connected.getBlockPos().immutable());
            }
            pushPlaybackToDevices(level, network);
        }
    }

    private static void refreshNetworks(Level level, Set<BlockPos> speakerPositions) {
        Set<BlockPos> visited = new HashSet<>();
        for (BlockPos speakerPos : speakerPositions) {
            // A speaker already reached through an earlier position's network is not looked up
            // again.
            if (visited.contains(speakerPos)
                    || !level.hasChunkAt(speakerPos)
                    || !(level.getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity source)
                    || source.isRemoved()) {
                continue;
            }
            StageBoxSpeakerWireNetwork.SpeakerNetworkSnapshot network =
                    StageBoxSpeakerWireNetwork.findLoadedSpeakerNetwork(level, speakerPos);
            List<StageBoxSpeakerBlockEntity> speakers = new ArrayList<>(network.speakers());
            if (!speakers.contains(source)) {
                speakers.add(source);
            }
            // The same id the clients derive when none is synced: the network's root position.
            long networkId = network.rootPos().asLong();
            StageBoxSpeakerBlockEntity canonical = resolveCanonicalSpeaker(speakers);
            for (StageBoxSpeakerBlockEntity speaker : speakers) {
                visited.add(speaker.getBlockPos().immutable());
                boolean idChanged = !speaker.hasAudioNetworkId || speaker.audioNetworkId != networkId;
                // Only speakers other than the canonical one can take on a session; the canonical
                // speaker can at most receive the id.
                boolean sessionChanged = canonical != null && speaker != canonical && !speaker.hasSameSession(canonical);
                // Speakers that already have the id and the session are left alone, so no block
                // update is sent for them.
                if (!idChanged && !sessionChanged) {
                    continue;
                }
                speaker.audioNetworkId = networkId;
                speaker.hasAudioNetworkId = true;
                StageBoxPlaybackState previousState = speaker.playbackState;
                boolean previousActive = speaker.isActive();
                if (sessionChanged) {
                    speaker.copySessionFrom(canonical);
                }
                speaker.commitSession(previousState, previousActive);
            }
        }
    }

    // The speaker whose session a joined network keeps: highest state, then newest revision, then position.
    @Nullable
    private static StageBoxSpeakerBlockEntity resolveCanonicalSpeaker(List<StageBoxSpeakerBlockEntity> speakers) {
        // Removed speakers are skipped. The result is null only when the list is empty or every
        // speaker in it is removed.
        StageBoxSpeakerBlockEntity canonical = null;
        for (StageBoxSpeakerBlockEntity speaker : speakers) {
            if (speaker.isRemoved()) {
                continue;
            }
            if (canonical == null) {
                canonical = speaker;
                continue;
            }
            int priority = Integer.compare(
                    speaker.playbackState.mergePriority(), canonical.playbackState.mergePriority());
            // A higher mergePriority wins outright. For equal priority revision 9 beats revision
            // 3, and on a full tie the lower Y, then X, then Z wins.
            if (priority > 0
                    || priority == 0 && speaker.playbackRevision > canonical.playbackRevision
                    || priority == 0 && speaker.playbackRevision == canonical.playbackRevision
                    && compareBlockPos(speaker.getBlockPos(), canonical.getBlockPos()) < 0) {
                canonical = speaker;
            }
        }
        return canonical;
    }

    // Each synced device follows the speaker it is synced to, through the device's own speaker-sync method.
    private static void pushPlaybackToDevices(
            Level level,
            StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network
    ) {
        if (network.speakers().isEmpty()) {
            return;
        }
        // The first speaker of the snapshot stands for the whole network toward the DJ
        // controllers.
        StageBoxSpeakerBlockEntity canonical = network.speakers().get(0);
        // True when any speaker of the network is playing and active.
        boolean playing = network.speakers().stream()
                .anyMatch(speaker -> speaker.getPlaybackState().isPlaying() && speaker.isActive());
        // Speakers are keyed by position so each device can find the speaker it is synced to. A
        // device with no controller position, or an unknown one, gets no update.
        Map<BlockPos, StageBoxSpeakerBlockEntity> speakers = new LinkedHashMap<>();
        for (StageBoxSpeakerBlockEntity speaker : network.speakers()) {
            speakers.put(speaker.getBlockPos().immutable(), speaker);
        }

        for (DjControllerBlockEntity djController : network.djControllers()) {
            djController.applyNetworkPlaybackState(
                    canonical.getBlockPos().immutable(), canonical.getPlaybackState(), playing);
        }

        for (StageFloodlightBlockEntity floodlight : network.floodlights()) {
            StageBoxSpeakerBlockEntity controller = controllerOf(speakers, floodlight.getSyncControllerPos());
            if (controller != null) {
                floodlight.applySpeakerSync(controller.getBlockPos(), controller.isActive());
            }
        }

        for (BlockPos rootPos : network.pixelLightRoots()) {
            // Pixel light groups are reached through their root block entity, and only when that
            // chunk is loaded.
            if (level.hasChunkAt(rootPos) && level.getBlockEntity(rootPos) instanceof PixelLightBlockEntity root) {
                // The group applies it only for the speaker it is synced to.
                for (StageBoxSpeakerBlockEntity controller : speakers.values()) {
                    PixelLightBlockEntity.applySpeakerSyncForGroup(root, controller.getBlockPos(), controller.isActive());
                }
            }
        }

        // Stage lights get the playing flag rather than isActive; the two agree while isAutoPaused
        // returns false.
        for (StageLightBlockEntity light : network.stageLights()) {
            StageBoxSpeakerBlockEntity controller = controllerOf(speakers, light.getSyncControllerPos());
            if (controller != null) {
                light.applySpeakerSync(
                        controller.getBlockPos(), controller.getStageLightDeviceContext().logicallyPlaying());
            }
        }

        for (BlockPos rootPos : network.ledScreenRoots()) {
            // LED screens likewise go through their loaded root, which names its own controller.
            if (level.hasChunkAt(rootPos) && level.getBlockEntity(rootPos) instanceof StageLedScreenBlockEntity screen) {
                StageBoxSpeakerBlockEntity controller = controllerOf(speakers, screen.getSyncControllerPos());
                if (controller != null) {
                    StageLedScreenBlockEntity.applySpeakerSyncForGroup(
                            screen, controller.getBlockPos(), controller.isActive());
                }
            }
        }

        for (TrackingSpotlightBlockEntity spotlight : network.trackingSpotlights()) {
            StageBoxSpeakerBlockEntity controller = controllerOf(speakers, spotlight.getSyncControllerPos());
            if (controller != null) {
                spotlight.applySpeakerSync(controller.getBlockPos(), controller.isActive());
            }
        }

        for (SmokeMachineBlockEntity machine : network.smokeMachines()) {
            StageBoxSpeakerBlockEntity controller = controllerOf(speakers, machine.getSyncControllerPos());
            if (controller != null) {
                machine.applySpeakerSync(controller.getBlockPos(), controller.isActive());
            }
        }

        for (SparkFountainBlockEntity fountain : network.sparkFountains()) {
            StageBoxSpeakerBlockEntity controller = controllerOf(speakers, fountain.getSyncControllerPos());
            if (controller != null) {
                fountain.applySpeakerSync(controller.getBlockPos(), controller.isActive());
            }
        }
    }

    @Nullable
    private static StageBoxSpeakerBlockEntity controllerOf(
            Map<BlockPos, StageBoxSpeakerBlockEntity> speakers,
            @Nullable BlockPos controllerPos
    ) {
        return controllerPos == null ? null : speakers.get(controllerPos);
    }

    /**
     * The set is created under the map's lock, so two threads never make two sets for one level.
     * The set itself is synchronized for later additions.
     */
    private static Set<BlockPos> pendingSet(Map<Level, Set<BlockPos>> pending, Level level) {
        synchronized (pending) {
            return pending.computeIfAbsent(level, ignored -> Collections.synchronizedSet(new LinkedHashSet<>()));
        }
    }

    /**
     * Removes the level's set and returns a copy made under its lock, so later additions go to a
     * fresh set for the next pass. No set gives an empty one.
     */
    private static Set<BlockPos> takePending(Map<Level, Set<BlockPos>> pending, Level level) {
        Set<BlockPos> taken = pending.remove(level);
        if (taken == null) {
            return new LinkedHashSet<>();
        }
        synchronized (taken) {
            return new LinkedHashSet<>(taken);
        }
    }

    // ── Stage lights of the network (StageLightControlPacket) ───────────────

    public void setStageLightsActiveForConnectedNetwork(StageLightType type, boolean active) {
        // Each light of the given type gets the power command, with this speaker as its
        // controller.
        forStageLights(type, (light, controller) -> light.applyPowerCommand(active, controller));
    }

    public void setStageLightsSyncForConnectedNetwork(StageLightType type, boolean sync) {
        // Read once, so every light receives the same playing flag.
        boolean logicallyPlaying = getStageLightDeviceContext().logicallyPlaying();
        forStageLights(type, (light, controller) -> light.setSyncWithSpeaker(sync, controller, logicallyPlaying));
    }

    public void setStageLightsSpeedForConnectedNetwork(StageLightType type, int speedPercent) {
        // Clamped before the loop: 500 becomes 300 and 0 becomes 1.
        int value = Math.clamp(speedPercent, 1, 300);
        forStageLights(type, (light, controller) -> light.setSpeedPercent(value, controller));
    }

    public void setStageLightsBrightnessForConnectedNetwork(StageLightType type, int brightnessPercent) {
        // Brightness runs from 0 to 200 percent.
        int value = Math.clamp(brightnessPercent, 0, 200);
        forStageLights(type, (light, controller) -> light.setBrightnessPercent(value, controller));
    }

    public void setStageLightsBeamSizeForConnectedNetwork(StageLightType type, int beamSizePercent) {
        int value = Math.clamp(beamSizePercent, 0, 100);
        forStageLights(type, (light, controller) -> light.setBeamSizePercent(value, controller));
    }

    public void setStageLightsBeamRangeForConnectedNetwork(StageLightType type, int beamRangeBlocks) {
        // A beam range outside 32 to 256 blocks is pulled to the nearest end.
        int value = Math.clamp(beamRangeBlocks, 32, 256);
        forStageLights(type, (light, controller) -> light.setBeamRangeBlocks(value, controller));
    }

    public void setStageLightsColorForConnectedNetwork(StageLightType type, int colorRgb) {
        // 0xFFFFFF + 1 and + 2 are the lights' animated colour modes.
        int value = Math.clamp(colorRgb, 0, StageLightBlockEntity.MAX_COLOR_VALUE);
        forStageLights(type, (light, controller) -> light.setColorRgb(value, controller));
    }

    public void setStageLightsEffectForConnectedNetwork(StageLightType type, int effectMode) {
        // Only the effect modes 0, 1 and 2 get through.
        int value = Math.clamp(effectMode, 0, 2);
        forStageLights(type, (light, controller) -> light.setEffectMode(value, controller));
    }

    public void setDiscoBallWideSpreadForConnectedNetwork(boolean wideSpread) {
        forStageLights(StageLightType.DISCO_BALL, (light, controller) -> light.setDiscoWideSpread(wideSpread, controller));
    }

    private void forStageLights(StageLightType type, StageLightAction action) {
        if (level == null || level.isClientSide) {
            return;
        }
        // The controller passed to every light is this speaker's own position.
        BlockPos controller = getStageLightDeviceContext().controllerPos();
        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedStageLights(this)) {
            if (light.getLightType() == type) {
                action.apply(light, controller);
            }
        }
        // Marked once after the loop, even when no light of the type was found.
        StageBoxSpeakerWireNetwork.markStageLightStateChanged();
    }

    @FunctionalInterface
    private interface StageLightAction {
        void apply(StageLightBlockEntity light, BlockPos controller);
    }

    public record StageLightDeviceContext(BlockPos controllerPos, boolean logicallyPlaying) {
    }

    // ── Save, load and client sync ───────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The session is written after the base data, into the same tag.
        writeSession(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        readSession(tag);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client tag holds only the session fields, without the base data that saveAdditional
        // adds.
        CompoundTag tag = new CompoundTag();
        writeSession(tag);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        readSession(tag);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents of getUpdateTag. The sendBlockUpdated call in
        // commitSession is what gets it sent.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(
            Connection connection,
            ClientboundBlockEntityDataPacket packet,
            HolderLookup.Provider registries
    ) {
        CompoundTag tag = packet.getTag();
        if (tag != null) {
            // Only a packet with a tag replaces the client's session.
            readSession(tag);
        }
    }

    private void writeSession(CompoundTag tag) {
        tag.putString("SelectedPlaylist", selectedPlaylistName);
        tag.putString("SelectedSong", selectedSongPath);
        tag.putString("PlayingPlaylist", playingPlaylistName);
        tag.putString("PlayingSong", playingSongPath);
        // The state is stored by name, so readSession can fall back to STOPPED for a name it does
        // not know.
        tag.putString("PlaybackState", playbackState.name());
        tag.putInt("PlaybackTicks", playbackTicks);
        tag.putInt("PlaybackRevision", playbackRevision);
        tag.putInt("DurationTicks", playingDurationTicks);
        tag.putInt("VolumePercent", volumePercent);
        tag.putBoolean("HasPlayStart", hasPlayStartGameTime);
        tag.putLong("PlayStartGameTime", playStartGameTime);
        tag.putBoolean("HasAudioNetworkId", hasAudioNetworkId);
        tag.putLong("AudioNetworkId", audioNetworkId);
    }

    private void readSession(CompoundTag tag) {
        selectedPlaylistName = tag.getString("SelectedPlaylist");
        // Song paths are normalized on every read, from disk and from packets alike.
        selectedSongPath = StageBoxMusicLibrary.normalizeSongPath(tag.getString("SelectedSong"));
        playingPlaylistName = tag.getString("PlayingPlaylist");
        playingSongPath = StageBoxMusicLibrary.normalizeSongPath(tag.getString("PlayingSong"));
        playbackState = StageBoxPlaybackState.byName(tag.getString("PlaybackState"), StageBoxPlaybackState.STOPPED);
        // A negative stored position becomes 0, and the duration is clamped to the range from 0 to
        // MAX_DURATION_TICKS.
        playbackTicks = Math.max(0, tag.getInt("PlaybackTicks"));
        playbackRevision = tag.getInt("PlaybackRevision");
        playingDurationTicks = Math.clamp(tag.getInt("DurationTicks"), 0, MAX_DURATION_TICKS);
        // A tag without a volume key gets 100, not the 0 that getInt would give.
        volumePercent = tag.contains("VolumePercent")
                ? Math.clamp(tag.getInt("VolumePercent"), 0, 100)
                : DEFAULT_VOLUME_PERCENT;
        hasPlayStartGameTime = tag.getBoolean("HasPlayStart");
        playStartGameTime = tag.getLong("PlayStartGameTime");
        hasAudioNetworkId = tag.getBoolean("HasAudioNetworkId");
        audioNetworkId = tag.getLong("AudioNetworkId");
    }

    @Override
    public AABB getRenderBoundingBox() {
        BlockState state = getBlockState();
        // Falls back to NORTH when the state has no FACING.
        Direction facing = state.hasProperty(StageBoxSpeakerBlock.FACING)
                ? state.getValue(StageBoxSpeakerBlock.FACING)
                : Direction.NORTH;
        BlockPos partPos = StageBoxSpeakerBlock.getPartPos(worldPosition, facing);
        // The box spans this block and its part, one block high. If the part were at (11, 64, 5)
        // for a speaker at (10, 64, 5), the box would run 10 to 12 on X, 64 to 65 on Y and 5 to 6
        // on Z.
        return new AABB(
                Math.min(worldPosition.getX(), partPos.getX()),
                worldPosition.getY(),
                Math.min(worldPosition.getZ(), partPos.getZ()),
                Math.max(worldPosition.getX(), partPos.getX()) + 1,
                worldPosition.getY() + 1,
                Math.max(worldPosition.getZ(), partPos.getZ()) + 1);
    }

    /**
     * Orders by Y, then X, then Z: (0, 5, 9) comes before (3, 6, 0) because 5 is less than 6.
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
}
