/*
 * Stores which device groups a group switch controls and the speaker it was linked through.
 * openingData builds menu contents on the server, pruning deleted groups and listing groups that
 * are reachable from the connected speaker network or already linked. link replaces the selection
 * only if every requested group is valid, and records the first connected speaker as the anchor.
 * toggle flips the block's ON state and applies that power to the members of each linked group
 * still reachable through the anchor. Links and the anchor are saved to NBT, and an older
 * single-group key is still read.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.GroupSwitchBlock;
import com.example.stagebox.device.StageBoxDeviceControl;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.GroupSwitchMenu;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Linked StageBox device groups plus the connected speaker they were linked through. */
public final class GroupSwitchBlockEntity extends BlockEntity {
    /**
     * Insertion order is kept. link and loadAdditional both cap the set at MAX_GROUPS entries.
     */
    private final Set<UUID> linkedGroupIds = new LinkedHashSet<>();
    /**
     * Set only by link or a load. toggle refuses to act unless this position is still among the
     * connected speakers.
     */
    private BlockPos anchorSpeaker;

    public GroupSwitchBlockEntity(final BlockPos pos, final BlockState state) {
        super(StageBox.GROUP_SWITCH_BLOCK_ENTITY.get(), pos, state);
    }

    public GroupSwitchMenu.OpeningData openingData() {
        if (level instanceof final ServerLevel serverLevel) {
            final StageBoxDeviceData data = StageBoxDeviceData.get(serverLevel);
            // Groups deleted from the level data are dropped from the links and the change is
            // marked for saving.
            if (linkedGroupIds.removeIf(id -> data.group(id) == null)) {
                setChanged();
            }
            final List<StageBoxSpeakerBlockEntity> speakers = connectedSpeakers();
            // Devices reachable from the first connected speaker; empty when no speaker is
            // connected.
            final Map<StageBoxDeviceId, BlockEntity> connected = speakers.isEmpty()
                    ? Map.of()
                    : StageBoxDeviceControl.connected(speakers.get(0));
            final List<GroupSwitchMenu.GroupEntry> eligible = new ArrayList<>();
            for (final StageBoxDeviceData.Group group : data.groups()) {
                final boolean canLink = !speakers.isEmpty() && isEligible(group, connected);
                // A group is listed if it can be linked now, or if it is already linked so the
                // menu can still show it; canLink is false whenever no speaker is connected.
                if (!canLink && !linkedGroupIds.contains(group.id())) {
                    continue;
                }
                eligible.add(new GroupSwitchMenu.GroupEntry(group.id(), group.name(), canLink));
            }
            return new GroupSwitchMenu.OpeningData(worldPosition, !speakers.isEmpty(),
                    Set.copyOf(linkedGroupIds), List.copyOf(eligible));
        }
        // Off the server the menu receives no groups and a disconnected flag.
        return new GroupSwitchMenu.OpeningData(worldPosition, false, Set.of(), List.of());
    }

    /**
     * All or nothing: a null set, too many ids, no connected speaker, or any unknown or
     * unreachable group rejects the call and leaves the links unchanged. An empty set passes the
     * checks and clears all links.
     */
    public boolean link(final Set<UUID> groupIds) {
        if (!(level instanceof final ServerLevel serverLevel) || !getBlockState().is(StageBox.GROUP_SWITCH.get())) return false;
        if (groupIds == null || groupIds.size() > StageBoxDeviceData.MAX_GROUPS) return false;
        final List<StageBoxSpeakerBlockEntity> speakers = connectedSpeakers();
        if (speakers.isEmpty()) return false;
        final StageBoxDeviceData data = StageBoxDeviceData.get(serverLevel);
        final Map<StageBoxDeviceId, BlockEntity> connected = StageBoxDeviceControl.connected(speakers.get(0));
        for (final UUID id : groupIds) {
            final StageBoxDeviceData.Group group = data.group(id);
            if (group == null || !isEligible(group, connected)) {
                return false;
            }
        }
        linkedGroupIds.clear();
        linkedGroupIds.addAll(groupIds);
        anchorSpeaker = speakers.get(0).getBlockPos().immutable();
        setChanged();
        return true;
    }

    public void toggle(final ServerPlayer player) {
        if (!(level instanceof final ServerLevel serverLevel) || !getBlockState().is(StageBox.GROUP_SWITCH.get())) return;
        final List<StageBoxSpeakerBlockEntity> speakers = connectedSpeakers();
        if (speakers.isEmpty()) {
            player.displayClientMessage(Component.translatable("gui.stagebox.group_switch.disconnected"), true);
            return;
        }
        if (linkedGroupIds.isEmpty()) {
            player.displayClientMessage(Component.translatable("gui.stagebox.group_switch.setup_hint"), true);
            return;
        }
        // The anchor must still be on the network; the first connected speaker is not substituted
        // for it.
        final StageBoxSpeakerBlockEntity anchor = speakers.stream().filter(s -> s.getBlockPos().equals(anchorSpeaker))
                .findFirst().orElse(null);
        if (anchor == null) {
            player.displayClientMessage(Component.translatable("gui.stagebox.group_switch.invalid"), true);
            return;
        }
        final Map<StageBoxDeviceId, BlockEntity> connected = StageBoxDeviceControl.connected(anchor);
        final StageBoxDeviceData data = StageBoxDeviceData.get(serverLevel);
        // A LinkedHashSet merges members shared by several groups into one target.
        final Set<StageBoxDeviceId> targets = new LinkedHashSet<>();
        boolean hasValidGroup = false;
        for (final UUID id : linkedGroupIds) {
            final StageBoxDeviceData.Group group = data.group(id);
            if (group != null && isEligible(group, connected)) {
                hasValidGroup = true;
                targets.addAll(group.members());
            }
        }
        if (!hasValidGroup) {
            player.displayClientMessage(Component.translatable("gui.stagebox.group_switch.invalid"), true);
            return;
        }
        // The block's ON value is flipped even when applyGroupPower returns false; open menus are
        // refreshed only when it returns true.
        final boolean nextOn = !getBlockState().getValue(GroupSwitchBlock.ON);
        if (StageBoxDeviceControl.applyGroupPower(anchor, targets, connected, nextOn)) {
            StageBoxDevicePackets.broadcastOpenMenus(serverLevel);
        }
        serverLevel.setBlock(worldPosition, getBlockState().setValue(GroupSwitchBlock.ON, nextOn), Block.UPDATE_ALL);
    }

    private List<StageBoxSpeakerBlockEntity> connectedSpeakers() {
        return StageBoxSpeakerWireNetwork.findConnectedSpeakersFromGroupSwitch(level, worldPosition);
    }

    /**
     * A group with no members is always eligible; otherwise at least one member must be among the
     * connected devices.
     */
    private static boolean isEligible(final StageBoxDeviceData.Group group,
                                      final Map<StageBoxDeviceId, BlockEntity> connected) {
        return group.members().isEmpty() || group.members().stream().anyMatch(connected::containsKey);
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Each id is stored as a compound with an "Id" UUID, the list format loadAdditional reads
        // first.
        final ListTag ids = new ListTag();
        for (final UUID id : linkedGroupIds) {
            final CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            ids.add(entry);
        }
        tag.put("LinkedGroups", ids);
        if (anchorSpeaker != null) {
            tag.putLong("AnchorSpeaker", anchorSpeaker.asLong());
        }
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        linkedGroupIds.clear();
        // The newer list format wins. The single "LinkedGroup" key is read only when no list is
        // present, and list entries without an "Id" are skipped.
        if (tag.contains("LinkedGroups", Tag.TAG_LIST)) {
            final ListTag ids = tag.getList("LinkedGroups", Tag.TAG_COMPOUND);
            for (int i = 0; i < ids.size() && linkedGroupIds.size() < StageBoxDeviceData.MAX_GROUPS; i++) {
                final CompoundTag entry = ids.getCompound(i);
                if (entry.hasUUID("Id")) {
                    linkedGroupIds.add(entry.getUUID("Id"));
                }
            }
        } else if (tag.hasUUID("LinkedGroup")) {
            linkedGroupIds.add(tag.getUUID("LinkedGroup"));
        }
        anchorSpeaker = tag.contains("AnchorSpeaker") ? BlockPos.of(tag.getLong("AnchorSpeaker")) : null;
    }
}
