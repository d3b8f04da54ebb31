/*
 * Holds a smoke machine's settings and the position of the controller it follows, saves them to
 * NBT and sends all of it to clients. Every loaded instance sits in a static weak set, so
 * handleNetworkChanged can pick one level's synced machines and give them to
 * StageBoxSpeakerBlockEntity.syncDevicesWithControllers. Each change that sticks goes through
 * changed(), which marks the entity dirty, mirrors the active flag into the block's ACTIVE
 * property and sends a block update. Client ticks are forwarded to a consumer installed from the
 * client side.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.SmokeMachineBlock;
import com.example.stagebox.smoke.SmokeMachineSettings;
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

public final class SmokeMachineBlockEntity extends BlockEntity {
    /**
     * Weak keys let an entity be collected even if setRemoved never ran. Iteration must hold the
     * set's own lock, as handleNetworkChanged does.
     */
    private static final Set<SmokeMachineBlockEntity> LOADED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    // Installed by the client at startup; common code cannot name the client particle manager.
    private static Consumer<SmokeMachineBlockEntity> clientTicker = machine -> {
    };

    /**
     * Defaults until loadAdditional replaces them.
     */
    private SmokeMachineSettings settings = SmokeMachineSettings.defaults();
    @Nullable
    private BlockPos controllerPos;

    public SmokeMachineBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.SMOKE_MACHINE_BLOCK_ENTITY.get(), pos, state);
    }

    public static void setClientTicker(Consumer<SmokeMachineBlockEntity> ticker) {
        clientTicker = ticker;
    }

    /**
     * Level, position and state are unused. The signature only matches the block entity ticker
     * shape.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, SmokeMachineBlockEntity machine) {
        clientTicker.accept(machine);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED.add(this);
        // Only the server reports to the wire network, and only once level is set.
        if (this.level != null && !this.level.isClientSide) {
            StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        LOADED.remove(this);
        super.setRemoved();
    }

    public SmokeMachineSettings getSettings() {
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
        tag.putInt("DensityPercent", this.settings.densityPercent());
        tag.putInt("OutputSpeedPercent", this.settings.outputSpeedPercent());
        tag.putInt("SpreadPercent", this.settings.spreadPercent());
        tag.putInt("RisePercent", this.settings.risePercent());
        tag.putInt("LifetimeTicks", this.settings.lifetimeTicks());
        tag.putInt("FrequencyPercent", this.settings.frequencyPercent());
        if (this.controllerPos != null) {
            tag.putLong("SyncControllerPos", this.controllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Older tags may lack the tuning fields, so those fall back to defaults. Active,
        // SyncWithSpeaker and Mode read as false or 0 when absent, as CompoundTag returns.
        SmokeMachineSettings defaults = SmokeMachineSettings.defaults();
        this.settings = new SmokeMachineSettings(
                tag.getBoolean("Active"),
                tag.getBoolean("SyncWithSpeaker"),
                tag.getInt("Mode"),
                tag.contains("DensityPercent") ? tag.getInt("DensityPercent") : defaults.densityPercent(),
                tag.contains("OutputSpeedPercent") ? tag.getInt("OutputSpeedPercent") : defaults.outputSpeedPercent(),
                tag.contains("SpreadPercent") ? tag.getInt("SpreadPercent") : defaults.spreadPercent(),
                tag.contains("RisePercent") ? tag.getInt("RisePercent") : defaults.risePercent(),
                tag.contains("LifetimeTicks") ? tag.getInt("LifetimeTicks") : defaults.lifetimeTicks(),
                tag.contains("FrequencyPercent") ? tag.getInt("FrequencyPercent") : defaults.frequencyPercent());
        // An absent key means the machine follows no controller.
        this.controllerPos = tag.contains("SyncControllerPos")
                ? BlockPos.of(tag.getLong("SyncControllerPos"))
                : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full saved data, so clients receive the settings and the
        // controller position.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void applySettings(SmokeMachineSettings requested, BlockPos controller, boolean speakerActive) {
        // With sync on, the speaker's state overrides the requested active flag. Example:
        // requested active=true but the speaker is off, so the applied settings are inactive.
        SmokeMachineSettings applied = requested.syncWithSpeaker()
                ? requested.withActive(speakerActive)
                : requested;
        // Nothing changes and no block update is sent when both match. When controllerPos is null
        // the equals check fails, so the first application always goes through.
        if (this.settings.equals(applied) && controller.equals(this.controllerPos)) {
            return;
        }

        this.settings = applied;
        // immutable() keeps a mutable BlockPos passed in from changing the stored controller
        // later.
        this.controllerPos = controller.immutable();
        this.changed();
    }

    public void applySpeakerSync(BlockPos controller, boolean speakerActive) {
        // Acts only for a machine that syncs, follows this controller and has an active flag that
        // differs from the speaker's.
        if (!this.settings.syncWithSpeaker()
                || !controller.equals(this.controllerPos)
                || this.settings.active() == speakerActive) {
            return;
        }
        this.applySettings(this.settings, controller, speakerActive);
    }

    private void changed() {
        this.setChanged();
        // Off the server, or before the level is set, only the dirty mark applies.
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        BlockState state = this.getBlockState();
        // setBlock runs only when ACTIVE differs, and the state is read again because setBlock
        // replaces it. sendBlockUpdated always runs so clients get the new settings through the
        // update packet.
        if (state.getValue(SmokeMachineBlock.ACTIVE) != this.settings.active()) {
            this.level.setBlock(this.worldPosition, state.setValue(SmokeMachineBlock.ACTIVE, this.settings.active()), Block.UPDATE_ALL);
            state = this.getBlockState();
        }
        this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
    }

    public static void handleNetworkChanged(Level level) {
        List<SmokeMachineBlockEntity> synced;
        // The matching machines are copied under the lock, and the sync runs outside it.
        synchronized (LOADED) {
            synced = LOADED.stream()
                    .filter(machine -> !machine.isRemoved()
                            && machine.level == level
                            && machine.settings.syncWithSpeaker()
                            && machine.controllerPos != null)
                    .toList();
        }
        // The helper receives how to read a machine's controller position, how to take smoke
        // machines from a network snapshot, what to do for a found controller and what to do when
        // none is found.
        StageBoxSpeakerBlockEntity.syncDevicesWithControllers(level, synced, machine -> machine.controllerPos,
                StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::smokeMachines,
                (machine, controller) -> machine.applySpeakerSync(controller.getBlockPos(), controller.isActive()),
                machine -> {
                    // Synced machines whose controller was not found on any network are switched off.
                    if (machine.settings.active()) {
                        // Sets the settings directly instead of through applySettings, so
                        // controllerPos is kept.
                        machine.settings = machine.settings.withActive(false);
                        machine.changed();
                    }
                });
    }
}
