/*
 * Stores one pixel-light block's copy of its group's settings and sync-controller position, and
 * keeps clients in step by sending the full save data in update packets. Loaded instances are
 * tracked in a weak, synchronized set. Loading or removing one marks its chunk's pixel-light
 * topology as changed in PixelLightNetworkManager. Static helpers run on the server only: they
 * find a group's component from a root block and push settings through
 * PixelLightNetworkManager.applySettings. handleNetworkChanged walks each loaded speaker wire
 * network once, matching speaker-synced groups to their controller's active state and switching
 * off groups it cannot match.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.pixel.PixelLightNetworkManager;
import com.example.stagebox.pixel.PixelLightSettings;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

import org.jetbrains.annotations.Nullable;

/**
 * Storage and sync target for any block in a connected pixel-light strip.
 *
 * Each block persists its own copy of the group's settings and sync controller.
 */
public class PixelLightBlockEntity extends BlockEntity {
    // Weakly held registry of loaded pixel lights, queried by getLoadedPixels.
    private static final Set<PixelLightBlockEntity> LOADED_PIXELS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Defaults stand until loadAdditional or storeGroupState supplies real values.
     */
    private PixelLightSettings settings = PixelLightSettings.defaults();
    /**
     * When false, the block saves no pixel fields, and loading such data resets settings and the
     * controller to defaults and null.
     */
    private boolean hasStoredSettings;
    @Nullable
    private BlockPos syncControllerPos;

    public PixelLightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.PIXEL_LIGHT_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The set holds entries weakly, so an entity that is never passed to setRemoved can still
        // be collected.
        LOADED_PIXELS.add(this);
        // Loading a pixel changes the pixel-light topology of its chunk.
        if (this.level != null) {
            PixelLightNetworkManager.markChunkTopologyChanged(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // The topology is marked before the entity leaves the registry and is flagged removed.
        if (this.level != null) {
            PixelLightNetworkManager.markChunkTopologyChanged(this.level, this.worldPosition);
        }
        LOADED_PIXELS.remove(this);
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Blocks without their own copy write nothing extra, which loadAdditional reads back as
        // defaults.
        if (!this.hasStoredSettings) {
            return;
        }

        tag.putBoolean("HasPixelSettings", true);
        tag.putBoolean("Active", this.settings.active());
        tag.putBoolean("SyncWithSpeaker", this.settings.syncWithSpeaker());
        tag.putInt("Mode", this.settings.mode());
        tag.putInt("MainColorRgb", this.settings.mainColorRgb());
        tag.putInt("SecondaryColorRgb", this.settings.secondaryColorRgb());
        tag.putInt("SpeedPercent", this.settings.speedPercent());
        tag.putInt("BrightnessPercent", this.settings.brightnessPercent());
        tag.putBoolean("Reverse", this.settings.reverse());
        tag.putInt("TailLength", this.settings.tailLength());
        if (this.syncControllerPos != null) {
            tag.putLong("SyncControllerPos", this.syncControllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The contains check makes a missing key read as no stored settings.
        this.hasStoredSettings = tag.contains("HasPixelSettings") && tag.getBoolean("HasPixelSettings");
        if (!this.hasStoredSettings) {
            this.settings = PixelLightSettings.defaults();
            this.syncControllerPos = null;
            return;
        }

        // Each missing numeric key falls back to its default value. Missing boolean keys read as
        // false, whatever the defaults hold.
        PixelLightSettings defaults = PixelLightSettings.defaults();
        this.settings = new PixelLightSettings(
                tag.contains("Active") && tag.getBoolean("Active"),
                tag.contains("SyncWithSpeaker") && tag.getBoolean("SyncWithSpeaker"),
                tag.contains("Mode") ? tag.getInt("Mode") : defaults.mode(),
                tag.contains("MainColorRgb") ? tag.getInt("MainColorRgb") : defaults.mainColorRgb(),
                tag.contains("SecondaryColorRgb") ? tag.getInt("SecondaryColorRgb") : defaults.secondaryColorRgb(),
                tag.contains("SpeedPercent") ? tag.getInt("SpeedPercent") : defaults.speedPercent(),
                tag.contains("BrightnessPercent") ? tag.getInt("BrightnessPercent") : defaults.brightnessPercent(),
                tag.contains("Reverse") && tag.getBoolean("Reverse"),
                tag.contains("TailLength") ? tag.getInt("TailLength") : defaults.tailLength()
        );
        // The position is stored as BlockPos's packed long form and decoded with BlockPos.of.
        this.syncControllerPos = tag.contains("SyncControllerPos") ? BlockPos.of(tag.getLong("SyncControllerPos")) : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // loadWithComponents reaches loadAdditional, so an update lacking HasPixelSettings resets
        // the client copy to defaults.
        this.loadWithComponents(tag, registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        CompoundTag tag = packet.getTag();
        // A packet without a tag leaves the client copy unchanged.
        if (tag != null) {
            this.loadWithComponents(tag, registries);
        }
    }

    public PixelLightSettings getSettings() {
        return this.settings;
    }

    public boolean hasStoredSettings() {
        return this.hasStoredSettings;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.syncControllerPos;
    }

    /**
     * Update only the saved per-block copy. Returns whether anything changed.
     */
    public boolean storeGroupState(PixelLightSettings settings, @Nullable BlockPos controllerPos) {
        // A fresh settings record is built from the same values, and both the comparison and the
        // stored copy use it.
        PixelLightSettings normalized = new PixelLightSettings(
                settings.active(),
                settings.syncWithSpeaker(),
                settings.mode(),
                settings.mainColorRgb(),
                settings.secondaryColorRgb(),
                settings.speedPercent(),
                settings.brightnessPercent(),
                settings.reverse(),
                settings.tailLength()
        );
        // immutable() guards against a mutable position passed in later changing the stored
        // controller.
        BlockPos normalizedController = controllerPos == null ? null : controllerPos.immutable();
        // False is returned only when a copy already exists and matches. The first store always
        // reports a change, even when the values equal the defaults.
        if (this.hasStoredSettings && this.settings.equals(normalized) && Objects.equals(this.syncControllerPos, normalizedController)) {
            return false;
        }

        this.hasStoredSettings = true;
        this.settings = normalized;
        this.syncControllerPos = normalizedController;
        // setChanged only marks the block for saving; clients learn of the change when
        // syncRootState is called.
        this.setChanged();
        return true;
    }

    /**
     * Send a block update so clients receive this block's current data.
     */
    public void syncRootState() {
        if (this.level != null) {
            // There is no client-side check here, so a call on the client only triggers a local
            // block update.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    public static List<PixelLightBlockEntity> getLoadedPixels(@Nullable Level level) {
        List<PixelLightBlockEntity> pixels = new ArrayList<>();
        // Iterating a synchronizedSet needs its lock held, or another thread's add or remove could
        // break the loop.
        synchronized (LOADED_PIXELS) {
            for (PixelLightBlockEntity pixel : LOADED_PIXELS) {
                // Level is compared by identity. A null argument matches entities that have no
                // level yet.
                if (pixel != null && !pixel.isRemoved() && pixel.getLevel() == level) {
                    pixels.add(pixel);
                }
            }
        }
        return pixels;
    }

    // Static helpers operate on a whole group from its root block, server side only.
    public static void applySettingsForGroup(PixelLightBlockEntity root, PixelLightSettings settings, @Nullable BlockPos controllerPos) {
        Level level = root.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }

        // A null component means no group is found at the root, and the call does nothing.
        PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(level, root.getBlockPos());
        if (component != null) {
            PixelLightNetworkManager.applySettings(level, component, settings, controllerPos);
        }
    }

    // For a speaker-synced group, reapplies its current settings with the
    // speaker's active flag and the given controller.
    public static void refreshSpeakerConnectionForGroup(PixelLightBlockEntity root, BlockPos controllerPos, boolean speakerActive) {
        Level level = root.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }

        PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(level, root.getBlockPos());
        if (component == null) {
            return;
        }

        // The group's settings come from the component, not from this root block's own stored
        // copy.
        PixelLightSettings current = component.settings(level);
        if (current.syncWithSpeaker()) {
            // Settings are applied even when the active flag already matches, unlike
            // applySpeakerSyncForGroup.
            PixelLightNetworkManager.applySettings(level, component, current.withActive(speakerActive), controllerPos);
        }
    }

    public static void applySpeakerSyncForGroup(PixelLightBlockEntity root, BlockPos controllerPos, boolean speakerActive) {
        Level level = root.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }

        PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(level, root.getBlockPos());
        if (component == null) {
            return;
        }

        PixelLightSettings current = component.settings(level);
        BlockPos currentController = component.controllerPos(level);
        // Settings are applied only when the group syncs with the speaker, is bound to this exact
        // controller and has a different active state. Repeated calls with the same state
        // therefore write nothing.
        if (current.syncWithSpeaker() && controllerPos.equals(currentController) && current.active() != speakerActive) {
            PixelLightNetworkManager.applySettings(level, component, current.withActive(speakerActive), controllerPos);
        }
    }

    // Matches speaker-synced groups with their controller's active state; groups
    // whose controller is not found on their wire network are switched off.
    public static void handleNetworkChanged(Level level) {
        if (level == null || level.isClientSide) {
            return;
        }

        // Keyed by root position, so each group appears once, in discovery order.
        Map<BlockPos, PixelLightNetworkManager.PixelLightComponent> pending = new LinkedHashMap<>();
        for (PixelLightNetworkManager.PixelLightComponent component : PixelLightNetworkManager.getLoadedComponents(level)) {
            if (component.settings(level).syncWithSpeaker() && component.controllerPos(level) != null) {
                pending.put(component.rootPos(), component);
            }
        }

        if (pending.isEmpty()) {
            return;
        }

        Map<BlockPos, StageBoxSpeakerBlockEntity> loadedSpeakers = new HashMap<>();
        for (StageBoxSpeakerBlockEntity speaker : StageBoxSpeakerBlockEntity.getLoadedSpeakers(level)) {
            loadedSpeakers.put(speaker.getBlockPos().immutable(), speaker);
        }

        Set<BlockPos> processedSpeakers = new HashSet<>();
        for (StageBoxSpeakerBlockEntity speaker : loadedSpeakers.values()) {
            // A speaker already found in an earlier network is skipped, so each connected wire
            // network is walked only once.
            if (!processedSpeakers.add(speaker.getBlockPos().immutable())) {
                continue;
            }

            StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network = StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
            Map<BlockPos, StageBoxSpeakerBlockEntity> networkSpeakers = new HashMap<>();
            for (StageBoxSpeakerBlockEntity connectedSpeaker : network.speakers()) {
                BlockPos speakerPos = connectedSpeaker.getBlockPos().immutable();
                // Every speaker in the network is marked processed here, including the one the
                // search started from.
                processedSpeakers.add(speakerPos);
                networkSpeakers.put(speakerPos, connectedSpeaker);
            }

            for (BlockPos rootPos : network.pixelLightRoots()) {
                PixelLightNetworkManager.PixelLightComponent component = pending.get(rootPos);
                if (component == null) {
                    continue;
                }

                BlockPos controllerPos = component.controllerPos(level);
                // The controller must be a speaker on this same network; a controller elsewhere
                // leaves the group pending.
                StageBoxSpeakerBlockEntity controller = controllerPos == null ? null : networkSpeakers.get(controllerPos);
                if (controller == null) {
                    continue;
                }

                // The group leaves pending only if its root block entity is loaded as a pixel
                // light. Otherwise it stays pending and may be switched off below.
                if (level.getBlockEntity(rootPos) instanceof PixelLightBlockEntity root) {
                    applySpeakerSyncForGroup(root, controllerPos, controller.isActive());
                    pending.remove(rootPos);
                }
            }
        }

        // Groups left here were reached by no loaded speaker network, had no controller on their
        // network, or lacked a loaded root.
        for (PixelLightNetworkManager.PixelLightComponent disconnected : pending.values()) {
            PixelLightSettings current = disconnected.settings(level);
            if (current.active()) {
                // Only active groups are written. The controller position is kept, so a later
                // network change can match the group again.
                PixelLightNetworkManager.applySettings(level, disconnected, current.withActive(false), disconnected.controllerPos(level));
            }
        }
    }
}
