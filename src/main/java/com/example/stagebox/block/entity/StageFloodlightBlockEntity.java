/*
 * Holds a stage floodlight's on/off state, aim and color, saves them with the world, sends them to
 * clients and ties each light to a speaker controller. Every loaded instance joins a shared weak
 * set in onLoad and leaves it in setRemoved; on the server, load and unload also notify the
 * lighting code. Settings changes go through setAim or applySettings into changed, which marks the
 * entity dirty, copies the active flag into the block state, pushes a client update and queues a
 * lighting refresh when the projection moved. handleNetworkChanged walks a level's speaker wire
 * networks, copies each controller's activity onto its synced lights and switches off synced
 * lights left without a controller.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageFloodlightBlock;
import com.example.stagebox.floodlight.StageFloodlightLighting;
import com.example.stagebox.floodlight.StageFloodlightSettings;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class StageFloodlightBlockEntity extends BlockEntity {
    /**
     * Weak keys mean being in the set does not keep an entity alive. The synchronized wrapper
     * covers single calls, but iteration needs the set's own lock, which handleNetworkChanged
     * takes to copy it.
     */
    private static final Set<StageFloodlightBlockEntity> LOADED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Random per instance and not written by saveAdditional, so it differs each time the entity is
     * created or reloaded.
     */
    private final UUID editorToken = UUID.randomUUID();
    private StageFloodlightSettings settings = StageFloodlightSettings.defaults();
    @Nullable
    private BlockPos controllerPos;

    public StageFloodlightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_FLOODLIGHT_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The set is filled on both sides, but only server levels tell the lighting and
        // wire-network code.
        LOADED.add(this);
        if (this.level instanceof ServerLevel serverLevel) {
            StageFloodlightLighting.onSourceLoad(serverLevel, this);
            StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // Leaves the set before the base removal so later network scans stop seeing it; on the
        // server the light source is dropped by position.
        LOADED.remove(this);
        if (this.level instanceof ServerLevel serverLevel) {
            StageFloodlightLighting.onSourceUnload(serverLevel, this.worldPosition);
        }
        super.setRemoved();
    }

    public StageFloodlightSettings getSettings() {
        return this.settings;
    }

    public UUID getEditorToken() {
        return this.editorToken;
    }

    /**
     * Keeps the active and sync flags, takes the new angles and sets the color to 0x00FFFFFF; an
     * identical result is ignored. Only a yaw or pitch difference makes changed queue lighting, so
     * a color-only difference saves and syncs without relighting.
     */
    public void setAim(float yawDegrees, float pitchDegrees) {
        StageFloodlightSettings next = new StageFloodlightSettings(
                this.settings.active(),
                this.settings.syncWithSpeaker(),
                0x00FFFFFF,
                yawDegrees,
                pitchDegrees);
        if (this.settings.equals(next)) {
            return;
        }

        boolean aimChanged = this.settings.yawDegrees() != next.yawDegrees()
                || this.settings.pitchDegrees() != next.pitchDegrees();
        this.settings = next;
        this.changed(aimChanged);
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.controllerPos;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Active", this.settings.active());
        tag.putBoolean("SyncWithSpeaker", this.settings.syncWithSpeaker());
        tag.putInt("ColorRgb", this.settings.colorRgb());
        tag.putFloat("YawDegrees", this.settings.yawDegrees());
        tag.putFloat("PitchDegrees", this.settings.pitchDegrees());
        if (this.controllerPos != null) {
            tag.putLong("SyncControllerPos", this.controllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        StageFloodlightSettings defaults = StageFloodlightSettings.defaults();
        // Missing ColorRgb or PitchDegrees keys fall back to the defaults, while missing Active,
        // SyncWithSpeaker or YawDegrees read as false or 0 from the tag getters.
        this.settings = new StageFloodlightSettings(
                tag.getBoolean("Active"),
                tag.getBoolean("SyncWithSpeaker"),
                tag.contains("ColorRgb") ? tag.getInt("ColorRgb") : defaults.colorRgb(),
                tag.getFloat("YawDegrees"),
                tag.contains("PitchDegrees") ? tag.getFloat("PitchDegrees") : defaults.pitchDegrees());
        this.controllerPos = tag.contains("SyncControllerPos")
                ? BlockPos.of(tag.getLong("SyncControllerPos"))
                : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved data, so every field written in saveAdditional reaches
        // them.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * With sync on, the speaker's state overrides the requested flag: requesting active false with
     * speakerActive true stores active true. It returns early only when settings and controller
     * both match. Otherwise it stores an immutable copy of the controller and queues lighting only
     * if active, yaw or pitch differ.
     */
    public void applySettings(StageFloodlightSettings requested, BlockPos controller, boolean speakerActive) {
        StageFloodlightSettings applied = requested.syncWithSpeaker()
                ? requested.withActive(speakerActive)
                : requested;
        if (this.settings.equals(applied) && controller.equals(this.controllerPos)) {
            return;
        }

        boolean projectionChanged = this.settings.active() != applied.active()
                || this.settings.yawDegrees() != applied.yawDegrees()
                || this.settings.pitchDegrees() != applied.pitchDegrees();
        this.settings = applied;
        this.controllerPos = controller.immutable();
        this.changed(projectionChanged);
    }

    /**
     * Reapplies the current settings to adopt this controller; with sync on, the active flag also
     * follows speakerActive.
     */
    public void refreshSpeakerConnection(BlockPos controller, boolean speakerActive) {
        this.applySettings(this.settings, controller, speakerActive);
    }

    /**
     * Acts only when sync is on, the caller is the recorded controller and the flag would really
     * flip. For example, stored active true with speakerActive false from the matching controller
     * switches the light off.
     */
    public void applySpeakerSync(BlockPos controller, boolean speakerActive) {
        if (!this.settings.syncWithSpeaker()
                || !controller.equals(this.controllerPos)
                || this.settings.active() == speakerActive) {
            return;
        }
        this.applySettings(this.settings, controller, speakerActive);
    }

    private void changed(boolean projectionChanged) {
        this.setChanged();
        // Client copies only mark themselves dirty; block state, client updates and lighting are
        // driven from the server.
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        BlockState state = this.getBlockState();
        // The block's ACTIVE property mirrors settings.active, and the state is read again after
        // setBlock so the update below carries the new state.
        if (state.getValue(StageFloodlightBlock.ACTIVE) != this.settings.active()) {
            this.level.setBlock(this.worldPosition, state.setValue(StageFloodlightBlock.ACTIVE, this.settings.active()), Block.UPDATE_ALL);
            state = this.getBlockState();
        }
        this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        if (projectionChanged) {
            StageFloodlightLighting.queue(this.level, this.worldPosition);
        }
    }

    public static void handleNetworkChanged(Level level) {
        Map<BlockPos, StageFloodlightBlockEntity> syncedLights = new HashMap<>();
        List<StageFloodlightBlockEntity> loadedLights;
        // Copied under the set's lock so the loop cannot race with loads and unloads.
        synchronized (LOADED) {
            loadedLights = List.copyOf(LOADED);
        }

        for (StageFloodlightBlockEntity light : loadedLights) {
            if (!light.isRemoved()
                    && light.level == level
                    && light.settings.syncWithSpeaker()
                    && light.controllerPos != null) {
                syncedLights.put(light.worldPosition, light);
            }
        }
        if (syncedLights.isEmpty()) {
            return;
        }

        Set<BlockPos> visitedSpeakers = new HashSet<>();
        for (StageBoxSpeakerBlockEntity speaker : StageBoxSpeakerBlockEntity.getLoadedSpeakers(level)) {
            // A speaker already seen in an earlier network is skipped, so each network is searched
            // once.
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

            for (StageFloodlightBlockEntity light : network.floodlights()) {
                // The light's controllerPos must name a speaker on this same network; if it does
                // not, the light stays in syncedLights.
                StageBoxSpeakerBlockEntity controller = controllers.get(light.controllerPos);
                if (syncedLights.containsKey(light.worldPosition) && controller != null) {
                    light.applySpeakerSync(controller.getBlockPos(), controller.isActive());
                    // Removing it marks it handled, so the final pass leaves it alone.
                    syncedLights.remove(light.worldPosition);
                }
            }
        }

        for (StageFloodlightBlockEntity light : syncedLights.values()) {
            // Synced lights whose controller was not found on any network are switched off.
            if (light.settings.active()) {
                // Switched off directly rather than through applySettings, so the stored
                // controller position is kept.
                light.settings = light.settings.withActive(false);
                light.changed(true);
            }
        }
    }
}
