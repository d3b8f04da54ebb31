/*
 * Holds one spark fountain's settings and the position of the speaker controller it follows, saves
 * them to NBT and sends the whole tag to clients. applySettings replaces the settings; when the
 * requested settings sync with a speaker, applySettings, applySpeakerSync and handleNetworkChanged
 * make the active flag follow the speaker. On the server each change sets the block's ACTIVE
 * property to match the settings and sends a block update. Loaded instances are tracked in a
 * static weak set so handleNetworkChanged can find the synced fountains of a level. Client-side
 * ticking is passed to a consumer installed at startup.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.SparkFountainBlock;
import com.example.stagebox.spark.SparkFountainSettings;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class SparkFountainBlockEntity extends BlockEntity {
    /**
     * Backed by a WeakHashMap, so an entity that never reaches setRemoved can still be garbage
     * collected. Iterating a synchronized set requires holding its lock, which
     * handleNetworkChanged does.
     */
    private static final Set<SparkFountainBlockEntity> LOADED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    // Installed by the client at startup; common code cannot name the client spark manager.
    private static Consumer<SparkFountainBlockEntity> clientTicker = fountain -> {
    };

    /**
     * Stays at the defaults until loadAdditional or applySettings replaces it.
     */
    private SparkFountainSettings settings = SparkFountainSettings.defaults();
    @Nullable
    private BlockPos controllerPos;

    public SparkFountainBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.SPARK_FOUNTAIN_BLOCK_ENTITY.get(), pos, state);
    }

    public static void setClientTicker(Consumer<SparkFountainBlockEntity> ticker) {
        clientTicker = ticker;
    }

    /**
     * Has the shape of a block-entity ticker and hands the fountain to the installed consumer,
     * which does nothing until setClientTicker is called.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, SparkFountainBlockEntity fountain) {
        clientTicker.accept(fountain);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED.add(this);
        // Only the server marks the speaker wire network at this position as loaded.
        if (this.level != null && !this.level.isClientSide) {
            StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        LOADED.remove(this);
        super.setRemoved();
    }

    public SparkFountainSettings getSettings() {
        return this.settings;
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
        tag.putInt("Mode", this.settings.mode());
        tag.putInt("HeightBlocks", this.settings.heightBlocks());
        tag.putInt("WidthPercent", this.settings.widthPercent());
        tag.putInt("IntensityPercent", this.settings.intensityPercent());
        tag.putInt("DensityPercent", this.settings.densityPercent());
        tag.putInt("DurationTicks", this.settings.durationTicks());
        tag.putInt("FrequencyPercent", this.settings.frequencyPercent());
        tag.putInt("SparklePercent", this.settings.sparklePercent());
        tag.putInt("Color", this.settings.color());
        // Written only when a controller is known, so loadAdditional reads a missing key back as
        // null.
        if (this.controllerPos != null) {
            tag.putLong("SyncControllerPos", this.controllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        SparkFountainSettings defaults = SparkFountainSettings.defaults();
        // Active, SyncWithSpeaker, Mode and Color fall back to false or 0 when their keys are
        // absent, because getBoolean and getInt return those for missing keys. The size and timing
        // fields fall back to SparkFountainSettings.defaults() instead.
        this.settings = new SparkFountainSettings(
                tag.getBoolean("Active"),
                tag.getBoolean("SyncWithSpeaker"),
                tag.getInt("Mode"),
                tag.contains("HeightBlocks") ? tag.getInt("HeightBlocks") : defaults.heightBlocks(),
                tag.contains("WidthPercent") ? tag.getInt("WidthPercent") : defaults.widthPercent(),
                tag.contains("IntensityPercent") ? tag.getInt("IntensityPercent") : defaults.intensityPercent(),
                tag.contains("DensityPercent") ? tag.getInt("DensityPercent") : defaults.densityPercent(),
                tag.contains("DurationTicks") ? tag.getInt("DurationTicks") : defaults.durationTicks(),
                tag.contains("FrequencyPercent") ? tag.getInt("FrequencyPercent") : defaults.frequencyPercent(),
                tag.contains("SparklePercent") ? tag.getInt("SparklePercent") : defaults.sparklePercent(),
                tag.getInt("Color"));
        this.controllerPos = tag.contains("SyncControllerPos")
                ? BlockPos.of(tag.getLong("SyncControllerPos"))
                : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same fields the fountain saves to disk, so clients receive the settings and
        // the controller position.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * With sync on, the speaker decides the active flag: a request with active true and
     * speakerActive false is stored as inactive. If nothing changed, the method returns early and
     * skips the dirty mark and the update packet. A null controllerPos never equals the
     * controller, so the first call always applies.
     */
    public void applySettings(SparkFountainSettings requested, BlockPos controller, boolean speakerActive) {
        SparkFountainSettings applied = requested.syncWithSpeaker()
                ? requested.withActive(speakerActive)
                : requested;
        if (this.settings.equals(applied) && controller.equals(this.controllerPos)) {
            return;
        }

        this.settings = applied;
        // Stores an immutable copy, because the caller may pass a mutable position that it later
        // reuses.
        this.controllerPos = controller.immutable();
        this.changed();
    }

    public void applySpeakerSync(BlockPos controller, boolean speakerActive) {
        // Does nothing unless the fountain syncs, the call comes from its own controller and the
        // speaker state differs from the current active flag.
        if (!this.settings.syncWithSpeaker()
                || !controller.equals(this.controllerPos)
                || this.settings.active() == speakerActive) {
            return;
        }
        this.applySettings(this.settings, controller, speakerActive);
    }

    private void changed() {
        this.setChanged();
        // Clients only mark the entity dirty; block state changes and packets happen on the
        // server.
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        BlockState state = this.getBlockState();
        // Keeps the ACTIVE block property equal to settings.active(). The state is read again
        // after setBlock so the update carries the new state.
        if (state.getValue(SparkFountainBlock.ACTIVE) != this.settings.active()) {
            this.level.setBlock(this.worldPosition, state.setValue(SparkFountainBlock.ACTIVE, this.settings.active()), Block.UPDATE_ALL);
            state = this.getBlockState();
        }
        this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
    }

    public static void handleNetworkChanged(Level level) {
        List<SparkFountainBlockEntity> synced;
        // Copies the matching fountains while holding the lock; the syncing below runs after the
        // lock is released.
        synchronized (LOADED) {
            synced = LOADED.stream()
                    .filter(fountain -> !fountain.isRemoved()
                            && fountain.level == level
                            && fountain.settings.syncWithSpeaker()
                            && fountain.controllerPos != null)
                    .toList();
        }
        StageBoxSpeakerBlockEntity.syncDevicesWithControllers(level, synced, fountain -> fountain.controllerPos,
                StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::sparkFountains,
                (fountain, controller) -> fountain.applySpeakerSync(controller.getBlockPos(), controller.isActive()),
                fountain -> {
                    // Synced fountains whose controller was not found on any network are switched off.
                    if (fountain.settings.active()) {
                        // Changes only the active flag and keeps controllerPos, so the fountain
                        // can follow the controller again once it is found.
                        fountain.settings = fountain.settings.withActive(false);
                        fountain.changed();
                    }
                });
    }
}
