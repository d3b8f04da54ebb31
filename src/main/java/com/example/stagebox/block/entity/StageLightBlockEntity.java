/*
 * Holds one stage light's power, speaker-sync state and beam and colour parameters, saves them to
 * NBT and sends the whole tag to clients. The light is on according to manualActive unless it
 * syncs with a speaker, in which case syncActive decides. Every setter clamps its value and then
 * calls changed, which records the controller and marks the entity dirty. On the server, changed
 * also updates the ACTIVE block property, sends a block update and reports the change to
 * StageBoxSpeakerWireNetwork. Loaded instances are kept in a weak set so handleNetworkChanged can
 * update the synced lights of a level.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class StageLightBlockEntity extends BlockEntity {
    public static final int LASER_DEFAULT_COLOR = 0x32F6FF;
    public static final int DISCO_DEFAULT_COLOR = 0xFFFFFF;
    // 0x1000000 = rainbow, 0x1000001 = palette blend.
    public static final int MAX_COLOR_VALUE = 0xFFFFFF + 2;

    private static final Set<StageLightBlockEntity> LOADED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private boolean manualActive;
    private boolean syncWithSpeaker;
    /**
     * Used only while syncWithSpeaker is true. It is kept apart from manualActive, so the manual
     * state survives switching sync on and off.
     */
    private boolean syncActive;
    private int speedPercent = 50;
    private int colorRgb;
    private int effectMode;
    private int brightnessPercent = 100;
    private int beamSizePercent = 65;
    private int beamRangeBlocks = 128;
    private boolean discoWideSpread;
    private boolean individuallyControlled;
    @Nullable
    private BlockPos controllerPos;

    public StageLightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_LIGHT_BLOCK_ENTITY.get(), pos, state);
        // A disco ball starts white and any other light starts at the laser colour. loadAdditional
        // replaces this if the tag has a colour.
        this.colorRgb = typeOf(state) == StageLightType.DISCO_BALL ? DISCO_DEFAULT_COLOR : LASER_DEFAULT_COLOR;
    }

    private static StageLightType typeOf(BlockState state) {
        // Blocks that are not a StageLightBlock count as lasers.
        return state.getBlock() instanceof StageLightBlock block ? block.getLightType() : StageLightType.LASER;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED.add(this);
        if (this.level != null && !this.level.isClientSide) {
            StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        LOADED.remove(this);
        super.setRemoved();
    }

    public StageLightType getLightType() {
        return typeOf(getBlockState());
    }

    public boolean isActive() {
        // For example, with sync on, manualActive true and syncActive false, the light is off.
        return this.syncWithSpeaker ? this.syncActive : this.manualActive;
    }

    public boolean isManualActive() {
        return this.manualActive;
    }

    public boolean isSyncWithSpeaker() {
        return this.syncWithSpeaker;
    }

    public int getColorRgb() {
        return this.colorRgb;
    }

    public int getBrightnessPercent() {
        return this.brightnessPercent;
    }

    public int getSpeedPercent() {
        return this.speedPercent;
    }

    public int getBeamSizePercent() {
        return this.beamSizePercent;
    }

    public int getBeamRangeBlocks() {
        return this.beamRangeBlocks;
    }

    public int getEffectMode() {
        return this.effectMode;
    }

    public boolean isDiscoWideSpread() {
        return this.discoWideSpread;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.controllerPos;
    }

    public void markIndividuallyControlled() {
        // Only the first call marks the entity dirty. No block update is sent.
        if (!this.individuallyControlled) {
            this.individuallyControlled = true;
            this.setChanged();
        }
    }

    /**
     * A null controller keeps the previously recorded controller position.
     */
    public void applyPowerCommand(boolean on, @Nullable BlockPos controller) {
        this.manualActive = on;
        this.changed(controller);
    }

    public void setSyncWithSpeaker(boolean sync, @Nullable BlockPos controller, boolean logicallyPlaying) {
        this.syncWithSpeaker = sync;
        // Turning sync off also clears syncActive. Turning it on makes syncActive equal
        // logicallyPlaying.
        this.syncActive = sync && logicallyPlaying;
        this.changed(controller);
    }

    public void setColorRgb(int colorRgb, @Nullable BlockPos controller) {
        this.colorRgb = Mth.clamp(colorRgb, 0, MAX_COLOR_VALUE);
        this.changed(controller);
    }

    public void setBrightnessPercent(int brightnessPercent, @Nullable BlockPos controller) {
        // Brightness can go up to 200 percent.
        this.brightnessPercent = Mth.clamp(brightnessPercent, 0, 200);
        this.changed(controller);
    }

    public void setSpeedPercent(int speedPercent, @Nullable BlockPos controller) {
        this.speedPercent = Mth.clamp(speedPercent, 1, 300);
        this.changed(controller);
    }

    public void setBeamSizePercent(int beamSizePercent, @Nullable BlockPos controller) {
        this.beamSizePercent = Mth.clamp(beamSizePercent, 0, 100);
        this.changed(controller);
    }

    public void setBeamRangeBlocks(int beamRangeBlocks, @Nullable BlockPos controller) {
        // Beam range runs from 32 to 256 blocks.
        this.beamRangeBlocks = Mth.clamp(beamRangeBlocks, 32, 256);
        this.changed(controller);
    }

    public void setEffectMode(int effectMode, @Nullable BlockPos controller) {
        // Effect modes run from 0 to 2.
        this.effectMode = Mth.clamp(effectMode, 0, 2);
        this.changed(controller);
    }

    public void setDiscoWideSpread(boolean wideSpread, @Nullable BlockPos controller) {
        this.discoWideSpread = wideSpread;
        this.changed(controller);
    }

    public void applySpeakerSync(BlockPos controller, boolean playing) {
        // Does nothing unless the light syncs, the call comes from its recorded controller and the
        // playing state differs.
        if (!this.syncWithSpeaker || !controller.equals(this.controllerPos) || this.syncActive == playing) {
            return;
        }
        this.syncActive = playing;
        this.changed(null);
    }

    private void changed(@Nullable BlockPos controller) {
        if (controller != null) {
            // Stores an immutable copy, because the caller may pass a mutable position.
            this.controllerPos = controller.immutable();
        }
        this.setChanged();
        if (this.level == null || this.level.isClientSide) {
            return;
        }

        BlockState state = this.getBlockState();
        boolean active = this.isActive();
        // Checks for the property first, because not every state is guaranteed to carry ACTIVE.
        if (state.hasProperty(StageLightBlock.ACTIVE) && state.getValue(StageLightBlock.ACTIVE) != active) {
            this.level.setBlock(this.worldPosition, state.setValue(StageLightBlock.ACTIVE, active), Block.UPDATE_ALL);
            state = this.getBlockState();
        }
        this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        // Reports every server-side change to the speaker wire network, whether or not the power
        // changed.
        StageBoxSpeakerWireNetwork.markStageLightStateChanged();
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Beams reach up to the beam range; the default box would cull them with the fixture.
        AABB box = new AABB(this.worldPosition);
        // For example, an active light with a range of 128 gets a box grown by 129 blocks on each
        // side; an inactive light gets a box grown by 1.
        return this.isActive() ? box.inflate(this.beamRangeBlocks + 1.0D) : box.inflate(1.0D);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Active", this.manualActive);
        tag.putBoolean("SyncWithSpeaker", this.syncWithSpeaker);
        tag.putBoolean("SyncActive", this.syncActive);
        tag.putInt("SpeedPercent", this.speedPercent);
        tag.putInt("ColorRgb", this.colorRgb);
        tag.putInt("EffectMode", this.effectMode);
        tag.putInt("BrightnessPercent", this.brightnessPercent);
        tag.putInt("BeamSizePercent", this.beamSizePercent);
        tag.putInt("BeamRangeBlocks", this.beamRangeBlocks);
        tag.putBoolean("DiscoWideSpread", this.discoWideSpread);
        tag.putBoolean("IndividuallyControlled", this.individuallyControlled);
        if (this.controllerPos != null) {
            tag.putLong("SyncControllerPos", this.controllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.manualActive = tag.getBoolean("Active");
        this.syncWithSpeaker = tag.getBoolean("SyncWithSpeaker");
        this.syncActive = tag.getBoolean("SyncActive");
        // Keys that are present are used as stored; missing keys leave the constructor defaults in
        // place.
        if (tag.contains("SpeedPercent")) {
            this.speedPercent = tag.getInt("SpeedPercent");
        }
        if (tag.contains("ColorRgb")) {
            this.colorRgb = tag.getInt("ColorRgb");
        }
        // EffectMode and the boolean flags read as 0 or false when their keys are missing.
        this.effectMode = tag.getInt("EffectMode");
        if (tag.contains("BrightnessPercent")) {
            this.brightnessPercent = tag.getInt("BrightnessPercent");
        }
        if (tag.contains("BeamSizePercent")) {
            this.beamSizePercent = tag.getInt("BeamSizePercent");
        }
        if (tag.contains("BeamRangeBlocks")) {
            this.beamRangeBlocks = tag.getInt("BeamRangeBlocks");
        }
        this.discoWideSpread = tag.getBoolean("DiscoWideSpread");
        this.individuallyControlled = tag.getBoolean("IndividuallyControlled");
        this.controllerPos = tag.contains("SyncControllerPos")
                ? BlockPos.of(tag.getLong("SyncControllerPos"))
                : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public static void handleNetworkChanged(Level level) {
        List<StageLightBlockEntity> synced;
        // Copies the matching lights while holding the lock; the syncing below runs after the lock
        // is released.
        synchronized (LOADED) {
            synced = LOADED.stream()
                    .filter(light -> !light.isRemoved()
                            && light.level == level
                            && light.syncWithSpeaker
                            && light.controllerPos != null)
                    .toList();
        }
        StageBoxSpeakerBlockEntity.syncDevicesWithControllers(level, synced, light -> light.controllerPos,
                StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::stageLights,
                (light, controller) -> light.applySpeakerSync(controller.getBlockPos(),
                        controller.getStageLightDeviceContext().logicallyPlaying()),
                light -> {
                    // Synced lights whose controller was not found on any network are switched off.
                    if (light.syncActive) {
                        // Changes syncActive directly and passes a null controller, so
                        // controllerPos is kept.
                        light.syncActive = false;
                        light.changed(null);
                    }
                });
    }
}
