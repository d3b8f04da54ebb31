/*
 * Keeps the state of a tracking spotlight: its saved settings, the controller it syncs with, the
 * player it is following, and the head's pan and tilt. On the server, serverTick picks a target
 * from the settings. When that choice changes, it sends a block update so the client receives the
 * target's UUID and name through getUpdateTag, and clientTick then looks up the same player
 * locally. Both sides run tickHead, which turns the head by a bounded step each tick and keeps the
 * previous values so the render getters can interpolate by partial tick. A static, weakly keyed
 * set of loaded instances lets handleNetworkChanged find speaker-synced spotlights and push their
 * controller's on/off state to them.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.TrackingSpotlightBlock;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.example.stagebox.spotlight.TrackingSpotlightMode;
import com.example.stagebox.spotlight.TrackingSpotlightSettings;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class TrackingSpotlightBlockEntity extends BlockEntity {
    /**
     * Weak keys let the garbage collector drop an instance even if setRemoved never ran. The
     * synchronized wrapper only guards single calls, so any iteration must hold the set's own
     * lock, as collectLoadedSpotlights and handleNetworkChanged do.
     */
    private static final Set<TrackingSpotlightBlockEntity> LOADED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    // Head turn rate at 100 % rotation speed.
    private static final float DEGREES_PER_TICK = 6.0F;
    /**
     * Half a block, so distances and angles are measured from the block's centre rather than its
     * minimum corner.
     */
    private static final double PIVOT_OFFSET = 0.5D;

    /**
     * Starts at the defaults and is replaced as a whole by loadAdditional, applySettings and
     * handleNetworkChanged.
     */
    private TrackingSpotlightSettings settings = TrackingSpotlightSettings.defaults();
    /**
     * The controller that last applied settings, or null if none has. Speaker sync only affects a
     * spotlight whose stored position equals the reporting controller's.
     */
    @Nullable
    private BlockPos controllerPos;
    /**
     * Set on the server by serverTick and carried to the client only by the extra keys in
     * getUpdateTag; saveAdditional never writes it to disk.
     */
    @Nullable
    private UUID resolvedTargetUuid;
    private String resolvedTargetName = "";

    /**
     * False until the first tickHead. Until then, loadAdditional snaps the head to its home
     * angles; afterwards, later sync packets no longer jerk a moving head back home.
     */
    private boolean headInitialized;
    /**
     * Pan is in degrees relative to FACING and is kept in -180..180 by wrapDegrees. Tilt is
     * positive downward and is never wrapped. The previous values hold the last tick's angles for
     * interpolation.
     */
    private float pan;
    private float tilt;
    private float previousPan;
    private float previousTilt;
    /**
     * True while the last tick had a target. The aim fields hold that target's body-centre world
     * position.
     */
    private boolean trackingAim;
    private double aimX;
    private double aimY;
    private double aimZ;
    private double previousAimX;
    private double previousAimY;
    private double previousAimZ;

    public TrackingSpotlightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.TRACKING_SPOTLIGHT_BLOCK_ENTITY.get(), pos, state);
        // Gives a freshly placed block the default home angles before any tag is loaded.
        this.resetHeadToHome();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED.add(this);
        if (this.level != null && !this.level.isClientSide) {
            // Only the server side reports this position to the wire network.
            StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // Once removed from LOADED, later network changes and collectLoadedSpotlights no longer
        // reach this instance.
        LOADED.remove(this);
        super.setRemoved();
    }

    public TrackingSpotlightSettings getSettings() {
        return this.settings;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.controllerPos;
    }

    @Nullable
    public UUID getResolvedTargetUuid() {
        return this.resolvedTargetUuid;
    }

    public String getResolvedTargetName() {
        return this.resolvedTargetName;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // TargetUuid is written only when one is set, and controllerPos only when non-null. The
        // resolved target is never saved.
        tag.putBoolean("Active", this.settings.active());
        tag.putBoolean("SyncWithSpeaker", this.settings.syncWithSpeaker());
        tag.putInt("Mode", this.settings.mode());
        if (this.settings.selectedTargetUuid() != null) {
            tag.putUUID("TargetUuid", this.settings.selectedTargetUuid());
        }
        tag.putString("TargetName", this.settings.selectedTargetName());
        tag.putInt("TrackingRange", this.settings.trackingRangeBlocks());
        tag.putInt("RotationSpeed", this.settings.rotationSpeedPercent());
        tag.putInt("ColorRgb", this.settings.colorRgb());
        tag.putInt("BrightnessPercent", this.settings.brightnessPercent());
        tag.putInt("BeamSizePercent", this.settings.beamSizePercent());
        tag.putInt("BeamRangeBlocks", this.settings.beamRangeBlocks());
        tag.putInt("HomePan", this.settings.homePanDegrees());
        tag.putInt("HomeTilt", this.settings.homeTiltDegrees());
        if (this.controllerPos != null) {
            tag.putLong("SyncControllerPos", this.controllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        TrackingSpotlightSettings defaults = TrackingSpotlightSettings.defaults();
        // Active, SyncWithSpeaker and TargetName read as false or empty when missing. The numeric
        // keys are checked with contains, so a tag lacking one keeps the default's value instead
        // of 0.
        this.settings = new TrackingSpotlightSettings(
                tag.getBoolean("Active"),
                tag.getBoolean("SyncWithSpeaker"),
                tag.contains("Mode") ? tag.getInt("Mode") : defaults.mode(),
                tag.hasUUID("TargetUuid") ? tag.getUUID("TargetUuid") : null,
                tag.getString("TargetName"),
                tag.contains("TrackingRange") ? tag.getInt("TrackingRange") : defaults.trackingRangeBlocks(),
                tag.contains("RotationSpeed") ? tag.getInt("RotationSpeed") : defaults.rotationSpeedPercent(),
                tag.contains("ColorRgb") ? tag.getInt("ColorRgb") : defaults.colorRgb(),
                tag.contains("BrightnessPercent") ? tag.getInt("BrightnessPercent") : defaults.brightnessPercent(),
                tag.contains("BeamSizePercent") ? tag.getInt("BeamSizePercent") : defaults.beamSizePercent(),
                tag.contains("BeamRangeBlocks") ? tag.getInt("BeamRangeBlocks") : defaults.beamRangeBlocks(),
                tag.contains("HomePan") ? tag.getInt("HomePan") : defaults.homePanDegrees(),
                tag.contains("HomeTilt") ? tag.getInt("HomeTilt") : defaults.homeTiltDegrees());
        this.controllerPos = tag.contains("SyncControllerPos")
                ? BlockPos.of(tag.getLong("SyncControllerPos"))
                : null;
        // The resolved target is only part of the client update tag.
        this.resolvedTargetUuid = tag.hasUUID("ResolvedTargetUuid") ? tag.getUUID("ResolvedTargetUuid") : null;
        // The name is cleared whenever no UUID arrived, so a stale name never outlives its target.
        this.resolvedTargetName = this.resolvedTargetUuid == null ? "" : tag.getString("ResolvedTargetName");
        // Only before ticking begins; a live head keeps its current angles across updates.
        if (!this.headInitialized) {
            this.resetHeadToHome();
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Full saved data plus the resolved target. loadAdditional on the client reads both parts.
        CompoundTag tag = this.saveWithoutMetadata(registries);
        if (this.resolvedTargetUuid != null) {
            tag.putUUID("ResolvedTargetUuid", this.resolvedTargetUuid);
            tag.putString("ResolvedTargetName", this.resolvedTargetName);
        }
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // This packet is built from getUpdateTag, so it carries the resolved target too.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The beam reaches up to its range; the default box would cull it with the fixture.
        AABB box = new AABB(this.worldPosition);
        // For example, an active beam with a range of 32 inflates the box by 33 on every side,
        // giving a box 67 blocks wide.
        return this.settings.active() ? box.inflate(this.settings.beamRangeBlocks() + 1.0D) : box.inflate(1.0D);
    }

    public void applySettings(TrackingSpotlightSettings requested, BlockPos controller, boolean speakerActive) {
        // When syncing with a speaker, the requested on/off flag is overridden by the speaker's
        // current state.
        TrackingSpotlightSettings applied = requested.syncWithSpeaker()
                ? requested.withActive(speakerActive)
                : requested;
        // If controllerPos is still null, the equals check fails, so the first apply always goes
        // through. Otherwise, an unchanged request returns here without marking the block dirty or
        // sending updates.
        if (this.settings.equals(applied) && controller.equals(this.controllerPos)) {
            return;
        }
        this.settings = applied;
        // immutable() stores a fixed copy in case the caller passed a mutable position.
        this.controllerPos = controller.immutable();
        this.changed();
    }

    public void applySpeakerSync(BlockPos controller, boolean speakerActive) {
        // Acts only on a synced spotlight bound to this controller whose active flag differs. It
        // reuses applySettings with the current settings so that the flag is forced to
        // speakerActive.
        if (!this.settings.syncWithSpeaker()
                || !controller.equals(this.controllerPos)
                || this.settings.active() == speakerActive) {
            return;
        }
        this.applySettings(this.settings, controller, speakerActive);
    }

    /**
     * Marks the data dirty. On the server it also keeps the ACTIVE block-state property in line
     * with the settings and pushes a block update, so clients receive the new update tag.
     */
    private void changed() {
        this.setChanged();
        if (this.level == null || this.level.isClientSide()) {
            return;
        }
        BlockState state = this.getBlockState();
        if (state.hasProperty(TrackingSpotlightBlock.ACTIVE)
                && state.getValue(TrackingSpotlightBlock.ACTIVE) != this.settings.active()) {
            this.level.setBlock(this.worldPosition, state.setValue(TrackingSpotlightBlock.ACTIVE, this.settings.active()), Block.UPDATE_ALL);
            // setBlock replaced the state, so it is re-read before sendBlockUpdated sends it.
            state = this.getBlockState();
        }
        this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TrackingSpotlightBlockEntity spotlight) {
        Player target = spotlight.resolveTarget(level);
        UUID targetUuid = target == null ? null : target.getUUID();
        // A block update is sent only when the target's identity changes, including to or from
        // null. Head motion is computed on both sides and is never sent.
        if (!Objects.equals(targetUuid, spotlight.resolvedTargetUuid)) {
            spotlight.resolvedTargetUuid = targetUuid;
            spotlight.resolvedTargetName = target == null ? "" : target.getName().getString();
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        }
        spotlight.tickHead(state, target);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, TrackingSpotlightBlockEntity spotlight) {
        // The client does not choose targets itself; it uses the server's UUID. If that player is
        // not present in the client level, the head returns home.
        Player target = spotlight.settings.active() && spotlight.resolvedTargetUuid != null
                ? level.getPlayerByUUID(spotlight.resolvedTargetUuid)
                : null;
        spotlight.tickHead(state, target);
    }

    @Nullable
    private Player resolveTarget(Level level) {
        if (!this.settings.active()) {
            return null;
        }
        TrackingSpotlightMode mode = TrackingSpotlightMode.byId(this.settings.mode());
        // Casting before multiplying keeps a large range from overflowing int.
        double rangeSqr = (double) this.settings.trackingRangeBlocks() * this.settings.trackingRangeBlocks();
        double centerX = this.worldPosition.getX() + PIVOT_OFFSET;
        double centerY = this.worldPosition.getY() + PIVOT_OFFSET;
        double centerZ = this.worldPosition.getZ() + PIVOT_OFFSET;
        switch (mode) {
            case SELECTED_PLAYER -> {
                UUID selected = this.settings.selectedTargetUuid();
                Player player = selected == null ? null : level.getPlayerByUUID(selected);
                return player != null && isTrackable(player)
                        && player.distanceToSqr(centerX, centerY, centerZ) <= rangeSqr ? player : null;
            }
            case NEAREST_PLAYER -> {
                Player nearest = null;
                // Starting at rangeSqr means an out-of-range player can never win. Because of <=,
                // a later player at exactly the same distance replaces an earlier one.
                double nearestSqr = rangeSqr;
                for (Player player : level.players()) {
                    double distanceSqr = player.distanceToSqr(centerX, centerY, centerZ);
                    if (isTrackable(player) && distanceSqr <= nearestSqr) {
                        nearest = player;
                        nearestSqr = distanceSqr;
                    }
                }
                return nearest;
            }
            default -> {
                return null;
            }
        }
    }

    private static boolean isTrackable(Player player) {
        // Dead players and spectators are never chosen.
        return player.isAlive() && !player.isSpectator();
    }

    // Turns the head one tick toward the target's body centre, or toward the home angles without a target.
    private void tickHead(BlockState state, @Nullable Player target) {
        this.headInitialized = true;
        // Current values move to previous before anything changes, so render interpolation spans
        // exactly this tick's movement.
        this.previousPan = this.pan;
        this.previousTilt = this.tilt;
        this.previousAimX = this.aimX;
        this.previousAimY = this.aimY;
        this.previousAimZ = this.aimZ;

        float desiredPan = this.settings.homePanDegrees();
        float desiredTilt = this.settings.homeTiltDegrees();
        if (target != null) {
            double targetX = target.getX();
            double targetY = target.getY() + target.getBbHeight() * 0.5D;
            double targetZ = target.getZ();
            // On the first tick with a target, the previous aim is set to the target itself, so
            // the interpolated aim does not sweep in from an old position.
            if (!this.trackingAim) {
                this.previousAimX = targetX;
                this.previousAimY = targetY;
                this.previousAimZ = targetZ;
            }
            this.aimX = targetX;
            this.aimY = targetY;
            this.aimZ = targetZ;
            this.trackingAim = true;

            Direction facing = state.hasProperty(TrackingSpotlightBlock.FACING)
                    ? state.getValue(TrackingSpotlightBlock.FACING)
                    : Direction.NORTH;
            double deltaX = targetX - (this.worldPosition.getX() + PIVOT_OFFSET);
            double deltaY = targetY - (this.worldPosition.getY() + PIVOT_OFFSET);
            double deltaZ = targetZ - (this.worldPosition.getZ() + PIVOT_OFFSET);
            double horizontal = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            // atan2(-dx, dz) follows Minecraft's yaw convention, where 0 is +Z and 90 is -X. A
            // target due west of a north-facing block (toYRot 180) gives 90 - 180 = -90 pan.
            float worldYaw = (float) Math.toDegrees(Math.atan2(-deltaX, deltaZ));
            desiredPan = Mth.wrapDegrees(worldYaw - facing.toYRot());
            // A target below the pivot tilts positive. For example, a drop of 1 over a horizontal
            // distance of 1 gives 45 degrees.
            desiredTilt = (float) Math.toDegrees(Math.atan2(-deltaY, horizontal));
        } else {
            this.trackingAim = false;
        }

        // At 50 % speed the step is 3 degrees per tick.
        float step = DEGREES_PER_TICK * this.settings.rotationSpeedPercent() / 100.0F;
        // The wrapped difference makes the head take the short way across ±180. From 170 toward
        // -170, the difference wraps to 20 and is clamped to 6, giving 176. Tilt is clamped
        // directly and not wrapped.
        this.pan = Mth.wrapDegrees(this.pan + Mth.clamp(Mth.wrapDegrees(desiredPan - this.pan), -step, step));
        this.tilt = this.tilt + Mth.clamp(desiredTilt - this.tilt, -step, step);
    }

    private void resetHeadToHome() {
        this.pan = this.settings.homePanDegrees();
        this.tilt = this.settings.homeTiltDegrees();
        this.previousPan = this.pan;
        this.previousTilt = this.tilt;
    }

    // Degrees relative to FACING.
    public float getRenderPan(float partialTick) {
        // Wrapping the difference keeps interpolation from spinning the long way. With a previous
        // pan of 178 and a current pan of -178, the difference is 4, so the halfway value is 180.
        return Mth.wrapDegrees(this.previousPan + Mth.wrapDegrees(this.pan - this.previousPan) * partialTick);
    }

    // Degrees, positive downward.
    public float getRenderTilt(float partialTick) {
        return Mth.lerp(partialTick, this.previousTilt, this.tilt);
    }

    /**
     * The aim getters mean something only while this is true; otherwise they still hold the last
     * target's position.
     */
    public boolean hasClientTrackingAim() {
        return this.trackingAim;
    }

    public double getRenderAimX(float partialTick) {
        return Mth.lerp(partialTick, this.previousAimX, this.aimX);
    }

    public double getRenderAimY(float partialTick) {
        return Mth.lerp(partialTick, this.previousAimY, this.aimY);
    }

    public double getRenderAimZ(float partialTick) {
        return Mth.lerp(partialTick, this.previousAimZ, this.aimZ);
    }

    /**
     * Appends to the caller's list without clearing it, matching by level identity and skipping
     * removed instances.
     */
    public static void collectLoadedSpotlights(Level level, List<TrackingSpotlightBlockEntity> out) {
        synchronized (LOADED) {
            for (TrackingSpotlightBlockEntity spotlight : LOADED) {
                if (spotlight != null && !spotlight.isRemoved() && spotlight.level == level) {
                    out.add(spotlight);
                }
            }
        }
    }

    public static void handleNetworkChanged(Level level) {
        if (level == null || level.isClientSide) {
            return;
        }
        List<TrackingSpotlightBlockEntity> synced;
        synchronized (LOADED) {
            // The matches are copied under the lock, and the callbacks run after it is released.
            // As a result, the block updates that applySettings and changed may cause never happen
            // while LOADED is locked.
            synced = LOADED.stream()
                    .filter(spotlight -> !spotlight.isRemoved()
                            && spotlight.level == level
                            && spotlight.settings.syncWithSpeaker()
                            && spotlight.controllerPos != null)
                    .toList();
        }
        StageBoxSpeakerBlockEntity.syncDevicesWithControllers(level, synced, spotlight -> spotlight.controllerPos,
                StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::trackingSpotlights,
                (spotlight, controller) -> spotlight.applySpeakerSync(controller.getBlockPos(), controller.isActive()),
                spotlight -> {
                    // Synced spotlights whose controller was not found on any network are switched off.
                    if (spotlight.settings.active()) {
                        // Only the active flag is cleared; controllerPos stays. A later matching
                        // controller can therefore switch the spotlight back on through
                        // applySpeakerSync.
                        spotlight.settings = spotlight.settings.withActive(false);
                        spotlight.changed();
                    }
                });
    }
}
