/*
 * Keeps a DJ controller's view of the speaker wire network on the server, syncs it to clients, and
 * drives a client-side animation from it. On the server, refreshNetworkState or
 * applyNetworkPlaybackState update the connection, playback and speaker fields through
 * setNetworkState, which flips the block's ACTIVE light and sends a block update. Clients read
 * those fields in handleUpdateTag, and each clientTick turns changes into OFF, POWER_ON or ON_LOOP
 * clips that the renderer interpolates by partial tick. A static weak set of loaded server
 * controllers lets handleNetworkChanged refresh every controller in a level. None of the network
 * state is saved, so it is rebuilt after each load.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.DjControllerBlock;
import com.example.stagebox.light.StageBoxEmitterLighting;
import com.example.stagebox.speaker.StageBoxPlaybackState;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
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

public final class DjControllerBlockEntity extends BlockEntity {
    /**
     * Weak keys let unloaded entities be collected even if setRemoved never runs. Iteration over
     * the synchronized wrapper must hold its lock, which getLoadedControllers does.
     */
    private static final Set<DjControllerBlockEntity> LOADED_CONTROLLERS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * One game tick at 20 ticks per second.
     */
    private static final float SECONDS_PER_TICK = 0.05F;

    /**
     * Written on the server only by setNetworkState and on the client only by handleUpdateTag;
     * never persisted.
     */
    @Nullable
    private BlockPos controllerSpeakerPos;
    private boolean networkConnected;
    private boolean networkPlaying;
    private StageBoxPlaybackState networkPlaybackState = StageBoxPlaybackState.STOPPED;

    /**
     * The previous* copies hold last tick's values so getters can interpolate between ticks.
     */
    private DjControllerAnimationPhase animationPhase = DjControllerAnimationPhase.OFF;
    private DjControllerAnimationPhase previousAnimationPhase = DjControllerAnimationPhase.OFF;
    private float animationTimeSeconds = DjControllerAnimationPhase.OFF.durationSeconds();
    private float previousAnimationTimeSeconds = DjControllerAnimationPhase.OFF.durationSeconds();
    private float platterPoseTimeSeconds;
    private float previousPlatterPoseTimeSeconds;
    /**
     * False until the first client tick after construction or a load, which seeds the observed*
     * fields without treating the seed as a transition.
     */
    private boolean animationStateInitialized;
    /**
     * The client's last-seen copy of the synced network fields, compared each tick to detect what
     * changed.
     */
    private boolean observedNetworkConnected;
    private boolean observedNetworkPlaying;
    private StageBoxPlaybackState observedPlaybackState = StageBoxPlaybackState.STOPPED;

    public DjControllerBlockEntity(final BlockPos pos, final BlockState blockState) {
        super(StageBox.DJ_CONTROLLER_BLOCK_ENTITY.get(), pos, blockState);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // If the block has been replaced, fall back to a single-block box at this position.
        final BlockState state = getBlockState();
        if (!(state.getBlock() instanceof DjControllerBlock)) {
            return new AABB(worldPosition);
        }

        // Model shape for the current facing, moved to world coordinates and grown by 0.02 on each
        // side.
        return DjControllerBlock.getModelShape(state.getValue(DjControllerBlock.FACING))
                .bounds()
                .move(worldPosition)
                .inflate(0.02D);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration and network bookkeeping happen only on the server, so client entities never
        // enter LOADED_CONTROLLERS.
        if (level != null && !level.isClientSide) {
            StageBoxEmitterLighting.queueDjRepair(level, worldPosition);
            LOADED_CONTROLLERS.add(this);
            StageBoxSpeakerWireNetwork.markNetworkLoaded(level, worldPosition);
            StageBoxEmitterLighting.queue(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // Removal from the set and repair cancellation run on both sides; only the server notifies
        // the wire network.
        LOADED_CONTROLLERS.remove(this);
        StageBoxEmitterLighting.cancelDjRepair(level, worldPosition);
        if (level != null && !level.isClientSide) {
            StageBoxSpeakerWireNetwork.markNetworkLoaded(level, worldPosition);
        }
        super.setRemoved();
    }

    public static void clientTick(final DjControllerBlockEntity controller) {
        // Reconcile runs before the snapshot so a clip restarted by a state change sets previous
        // and current together and is not blended with the old clip.
        controller.reconcileClientAnimationState();
        controller.previousAnimationPhase = controller.animationPhase;
        controller.previousAnimationTimeSeconds = controller.animationTimeSeconds;
        controller.previousPlatterPoseTimeSeconds = controller.platterPoseTimeSeconds;

        // Disconnected or stopped: only an OFF clip keeps advancing, clamped at its 0.1 s length;
        // any other phase stays as it is.
        if (!controller.networkConnected || controller.networkPlaybackState.isStopped()) {
            controller.advanceNonLoopingClip(DjControllerAnimationPhase.OFF);
        } else if (controller.networkPlaybackState.isPaused()) {
            return;
        } else if (!controller.networkPlaying) {
            controller.advanceNonLoopingClip(DjControllerAnimationPhase.OFF);
        } else if (controller.animationPhase == DjControllerAnimationPhase.POWER_ON) {
            controller.animationTimeSeconds += SECONDS_PER_TICK;
            if (controller.animationTimeSeconds >= DjControllerAnimationPhase.POWER_ON.durationSeconds()) {
                final float overflow = controller.animationTimeSeconds
                        - DjControllerAnimationPhase.POWER_ON.durationSeconds();
                controller.animationPhase = DjControllerAnimationPhase.ON_LOOP;
                controller.animationTimeSeconds = wrapLoopTime(overflow);
                controller.platterPoseTimeSeconds = controller.animationTimeSeconds;
            }
        } else if (controller.animationPhase == DjControllerAnimationPhase.ON_LOOP) {
            // Both loop clocks wrap at 4 s, e.g. 3.98 + 0.05 becomes 0.03.
            controller.animationTimeSeconds = wrapLoopTime(controller.animationTimeSeconds + SECONDS_PER_TICK);
            controller.platterPoseTimeSeconds = wrapLoopTime(controller.platterPoseTimeSeconds + SECONDS_PER_TICK);
        }
    }

    public DjControllerAnimationPhase getAnimationPhase() {
        return animationPhase;
    }

    public float getAnimationTimeSeconds(final float partialTick) {
        // On the tick a clip switches, the new clip's time is returned as is, so the pose never
        // blends between two clips.
        if (previousAnimationPhase != animationPhase) {
            return animationTimeSeconds;
        }
        return interpolateClock(
                previousAnimationTimeSeconds,
                animationTimeSeconds,
                partialTick,
                animationPhase.looping(),
                animationPhase.durationSeconds()
        );
    }

    /**
     * The platter clock is always treated as a 4 s loop, whatever phase is playing.
     */
    public float getPlatterPoseTimeSeconds(final float partialTick) {
        return interpolateClock(
                previousPlatterPoseTimeSeconds,
                platterPoseTimeSeconds,
                partialTick,
                true,
                DjControllerAnimationPhase.ON_LOOP.durationSeconds()
        );
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public boolean isNetworkPlaying() {
        return networkPlaying;
    }

    public StageBoxPlaybackState getNetworkPlaybackState() {
        return networkPlaybackState;
    }

    @Nullable
    public BlockPos getControllerSpeakerPos() {
        return controllerSpeakerPos;
    }

    /**
     * Server only. The first connected speaker counts as the canonical one and supplies the
     * playback state and position. Playing is true if any speaker is both in a playing state and
     * active. With no speakers the result is disconnected, STOPPED, not playing, with a null
     * position.
     */
    public void refreshNetworkState() {
        if (level == null || level.isClientSide) {
            return;
        }

        final List<StageBoxSpeakerBlockEntity> speakers =
                StageBoxSpeakerWireNetwork.findConnectedSpeakersFromDj(level, worldPosition);
        final StageBoxSpeakerBlockEntity canonical = speakers.isEmpty() ? null : speakers.get(0);
        final StageBoxPlaybackState playbackState =
            canonical == null ? StageBoxPlaybackState.STOPPED : canonical.getPlaybackState();
        final boolean playing = speakers.stream().anyMatch(speaker ->
                speaker.getPlaybackState().isPlaying() && speaker.isActive());
        setNetworkState(
                canonical == null ? null : canonical.getBlockPos(),
                canonical != null,
            playbackState,
                playing
        );
    }

    /**
     * Server only. Sets the state from values the caller supplies, marking the controller
     * connected without searching the network.
     */
    public void applyNetworkPlaybackState(final BlockPos speakerPos,
                                          final StageBoxPlaybackState playbackState,
                                          final boolean playing) {
        if (level == null || level.isClientSide) {
            return;
        }

        setNetworkState(speakerPos, true, playbackState, playing);
    }

    /**
     * A disconnected controller or a null state always becomes STOPPED. lightChanged is true when
     * the block's ACTIVE property disagrees with playing. The early return skips both the block
     * change and the client sync when nothing differs.
     */
    private void setNetworkState(@Nullable final BlockPos speakerPos,
                                 final boolean connected,
                                 final StageBoxPlaybackState playbackState,
                                 final boolean playing) {
        final BlockPos normalized = speakerPos == null ? null : speakerPos.immutable();
        final StageBoxPlaybackState normalizedPlaybackState =
                connected && playbackState != null ? playbackState : StageBoxPlaybackState.STOPPED;
        final BlockState state = getBlockState();
        final boolean lightChanged = state.hasProperty(DjControllerBlock.ACTIVE)
                && state.getValue(DjControllerBlock.ACTIVE) != playing;
        if (networkConnected == connected
            && networkPlaying == playing
            && networkPlaybackState == normalizedPlaybackState
                && Objects.equals(controllerSpeakerPos, normalized)
                && !lightChanged) {
            return;
        }

        controllerSpeakerPos = normalized;
        networkConnected = connected;
        networkPlaying = playing;
        networkPlaybackState = normalizedPlaybackState;
        if (lightChanged) {
            // UPDATE_ALL notifies neighbours and clients of the new light state; the fields are
            // set first so the following sync carries them.
            level.setBlock(worldPosition, state.setValue(DjControllerBlock.ACTIVE, playing), Block.UPDATE_ALL);
        }
        syncTransientState();
    }

    /**
     * Calling this with a client level does nothing, because client entities are never registered
     * and refreshNetworkState returns early there.
     */
    public static void handleNetworkChanged(final Level level) {
        for (final DjControllerBlockEntity controller : getLoadedControllers(level)) {
            controller.refreshNetworkState();
        }
    }

    /**
     * Copies matches out under the lock so callers can refresh controllers, which may set blocks,
     * without holding it. Removed entities and other levels are skipped, and a null level matches
     * only entities whose level is null.
     */
    public static List<DjControllerBlockEntity> getLoadedControllers(@Nullable final Level level) {
        final List<DjControllerBlockEntity> result = new ArrayList<>();
        synchronized (LOADED_CONTROLLERS) {
            for (final DjControllerBlockEntity controller : LOADED_CONTROLLERS) {
                if (controller != null && !controller.isRemoved() && controller.getLevel() == level) {
                    result.add(controller);
                }
            }
        }
        return result;
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
    }

    /**
     * Network fields are not written by saveAdditional, so loading clears them and resets the
     * client animation, which the next client tick re-seeds.
     */
    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        controllerSpeakerPos = null;
        networkConnected = false;
        networkPlaying = false;
        networkPlaybackState = StageBoxPlaybackState.STOPPED;
        resetClientAnimationState();
    }

    /**
     * Carries only the transient network fields, with the speaker position omitted when null.
     */
    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        final CompoundTag tag = new CompoundTag();
        tag.putBoolean("NetworkConnected", networkConnected);
        tag.putBoolean("NetworkPlaying", networkPlaying);
        tag.putString("NetworkPlaybackState", networkPlaybackState.name());
        if (controllerSpeakerPos != null) {
            tag.putLong("ControllerSpeakerPos", controllerSpeakerPos.asLong());
        }
        return tag;
    }

    @Override
    public void handleUpdateTag(final CompoundTag tag, final HolderLookup.Provider registries) {
        // The fallback passed to byName is PLAYING or STOPPED, chosen by the synced playing flag.
        networkConnected = tag.getBoolean("NetworkConnected");
        networkPlaying = tag.getBoolean("NetworkPlaying");
        final StageBoxPlaybackState legacyFallback = networkPlaying
            ? StageBoxPlaybackState.PLAYING
            : StageBoxPlaybackState.STOPPED;
        networkPlaybackState = StageBoxPlaybackState.byName(tag.getString("NetworkPlaybackState"), legacyFallback);
        controllerSpeakerPos = tag.contains("ControllerSpeakerPos")
                ? BlockPos.of(tag.getLong("ControllerSpeakerPos"))
                : null;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Routes block entity packets through handleUpdateTag so they are read the same way as the
     * chunk update tag.
     */
    @Override
    public void onDataPacket(
            final Connection connection,
            final ClientboundBlockEntityDataPacket packet,
            final HolderLookup.Provider registries
    ) {
        final CompoundTag tag = packet.getTag();
        if (tag != null) {
            handleUpdateTag(tag, registries);
        }
    }

    private void syncTransientState() {
        if (level != null) {
            // Same old and new state with UPDATE_CLIENTS. On the server this resends the block to
            // clients, whose packet comes from getUpdatePacket and getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The first call jumps straight to the starting clip: power-on when playing, a frozen loop
     * pose at 0 when paused, otherwise the reset OFF state at its end. Later calls act only when a
     * synced field has changed, then record the new values.
     */
    private void reconcileClientAnimationState() {
        if (!animationStateInitialized) {
            animationStateInitialized = true;
            observedNetworkConnected = networkConnected;
            observedNetworkPlaying = networkPlaying;
            observedPlaybackState = networkPlaybackState;
            if (networkConnected && networkPlaybackState.isPlaying() && networkPlaying) {
                beginPowerOnAnimation();
            } else if (networkConnected && networkPlaybackState.isPaused()) {
                setAnimationClock(DjControllerAnimationPhase.ON_LOOP, 0.0F);
                setPlatterPoseClock(0.0F);
            }
            return;
        }

        final boolean connectedChanged = observedNetworkConnected != networkConnected;
        final boolean effectivePlayingChanged = observedNetworkPlaying != networkPlaying;
        final boolean playbackStateChanged = observedPlaybackState != networkPlaybackState;
        if (!connectedChanged && !effectivePlayingChanged && !playbackStateChanged) {
            return;
        }

        // A pause counts only if the controller was also connected.
        final boolean wasPaused = observedNetworkConnected && observedPlaybackState.isPaused();
        if (!networkConnected || networkPlaybackState.isStopped()) {
            beginOffAnimation();
        } else if (networkPlaybackState.isPaused()) {
            // Entering pause from a stopped or disconnected state shows the loop pose at 0;
            // pausing from playing keeps the current pose frozen.
            if (!wasPaused && !observedPlaybackState.isPlaying()) {
                setAnimationClock(DjControllerAnimationPhase.ON_LOOP, 0.0F);
                setPlatterPoseClock(0.0F);
            }
        } else if (networkPlaying) {
            // Resuming from a connected pause with a non-OFF clip lets the frozen loop continue;
            // any other start to playing replays power-on.
            if (!wasPaused || !observedNetworkConnected || animationPhase == DjControllerAnimationPhase.OFF) {
                beginPowerOnAnimation();
            }
        } else if (observedNetworkPlaying || connectedChanged || playbackStateChanged) {
            beginOffAnimation();
        }

        observedNetworkConnected = networkConnected;
        observedNetworkPlaying = networkPlaying;
        observedPlaybackState = networkPlaybackState;
    }

    private void beginPowerOnAnimation() {
        setAnimationClock(DjControllerAnimationPhase.POWER_ON, 0.0F);
        setPlatterPoseClock(0.0F);
    }

    /**
     * Restarts OFF from 0 unless an OFF clip is already mid-play; a finished OFF clip (time at or
     * above 0.1) is restarted as well.
     */
    private void beginOffAnimation() {
        if (animationPhase != DjControllerAnimationPhase.OFF
                || animationTimeSeconds >= DjControllerAnimationPhase.OFF.durationSeconds()) {
            setAnimationClock(DjControllerAnimationPhase.OFF, 0.0F);
        }
    }

    /**
     * Advances only when the current phase matches and clamps at the clip length, so a finished
     * clip holds its last frame.
     */
    private void advanceNonLoopingClip(final DjControllerAnimationPhase expectedPhase) {
        if (animationPhase != expectedPhase) {
            return;
        }

        animationTimeSeconds = Math.min(
                expectedPhase.durationSeconds(),
                animationTimeSeconds + SECONDS_PER_TICK
        );
    }

    /**
     * Setting previous and current to the same values stops interpolation from blending with the
     * earlier clip.
     */
    private void setAnimationClock(final DjControllerAnimationPhase phase, final float timeSeconds) {
        this.animationPhase = phase;
        this.previousAnimationPhase = phase;
        this.animationTimeSeconds = timeSeconds;
        this.previousAnimationTimeSeconds = timeSeconds;
    }

    /**
     * Also wraps the input, so any value lands in the 0 to 4 s loop.
     */
    private void setPlatterPoseClock(final float timeSeconds) {
        platterPoseTimeSeconds = wrapLoopTime(timeSeconds);
        previousPlatterPoseTimeSeconds = platterPoseTimeSeconds;
    }

    private void resetClientAnimationState() {
        animationPhase = DjControllerAnimationPhase.OFF;
        previousAnimationPhase = DjControllerAnimationPhase.OFF;
        animationTimeSeconds = DjControllerAnimationPhase.OFF.durationSeconds();
        previousAnimationTimeSeconds = animationTimeSeconds;
        platterPoseTimeSeconds = 0.0F;
        previousPlatterPoseTimeSeconds = 0.0F;
        animationStateInitialized = false;
        observedNetworkConnected = false;
        observedNetworkPlaying = false;
        observedPlaybackState = StageBoxPlaybackState.STOPPED;
    }

    /**
     * Result always falls in [0, 4): 4.03 gives 0.03, and -0.5 gives 3.5 because Java's % keeps
     * the sign of the dividend.
     */
    private static float wrapLoopTime(final float timeSeconds) {
        final float duration = DjControllerAnimationPhase.ON_LOOP.durationSeconds();
        final float wrapped = timeSeconds % duration;
        return wrapped < 0.0F ? wrapped + duration : wrapped;
    }

    private static float interpolateClock(
            final float previous,
            final float current,
            final float partialTick,
            final boolean looping,
            final float duration
    ) {
        // For loops, a current value below previous means the clock wrapped. Example: previous
        // 3.98, current 0.03, partialTick 0.5 gives 3.98 + 0.05 × 0.5 = 4.005, which wraps to
        // 0.005.
        if (looping && !(current >= previous)) {
            final float interpolated = previous + (current + duration - previous) * partialTick;
            return interpolated >= duration ? interpolated - duration : interpolated;
        }
        return previous + (current - previous) * partialTick;
    }

    /**
     * OFF lasts 0.1 s and POWER_ON 0.3 s, both one-shot; ON_LOOP lasts 4 s and repeats. clipName
     * is not used in this class.
     */
    public enum DjControllerAnimationPhase {
        OFF("stagebox_off", 0.1F, false),
        POWER_ON("stagebox_power_on", 0.3F, false),
        ON_LOOP("stagebox_on_loop", 4.0F, true);

        private final String clipName;
        private final float durationSeconds;
        private final boolean looping;

        DjControllerAnimationPhase(final String clipName, final float durationSeconds, final boolean looping) {
            this.clipName = clipName;
            this.durationSeconds = durationSeconds;
            this.looping = looping;
        }

        public String clipName() {
            return clipName;
        }

        public float durationSeconds() {
            return durationSeconds;
        }

        public boolean looping() {
            return looping;
        }
    }
}
