/*
 * Slotless container menu for a group switch block that carries a snapshot of the switch's group
 * links to the client. On the server, open takes OpeningData from the block entity, builds the
 * server menu from it and writes the same data into the open-menu buffer. The client constructor
 * reads that buffer back with OpeningData.read, so both sides hold equal data. stillValid keeps
 * the menu open only while the block at the stored position is still a group switch and the player
 * stays within 8 blocks of its center.
 */
package com.example.stagebox.menu;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.GroupSwitchBlockEntity;
import com.example.stagebox.device.StageBoxDeviceData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class GroupSwitchMenu extends AbstractContainerMenu {
    /**
     * 8 blocks squared, compared with the squared distance so no square root is taken.
     */
    private static final double MAX_DISTANCE_SQR = 64.0;

    private final OpeningData openingData;

    public GroupSwitchMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId, inventory, OpeningData.read(buf));
    }

    public GroupSwitchMenu(int containerId, Inventory inventory, OpeningData openingData) {
        super(StageBox.GROUP_SWITCH_MENU.get(), containerId);
        this.openingData = openingData;
    }

    public static void open(ServerPlayer player, GroupSwitchBlockEntity groupSwitch) {
        // One data object feeds both the server menu and the buffer, so the screen shows what the
        // server captured at open time.
        OpeningData data = groupSwitch.openingData();
        player.openMenu(
                new SimpleMenuProvider(
                        (containerId, inventory, menuPlayer) -> new GroupSwitchMenu(containerId, inventory, data),
                        StageBox.GROUP_SWITCH.get().getName()
                ),
                (FriendlyByteBuf buf) -> data.write(buf)
        );
    }

    public OpeningData openingData() {
        return openingData;
    }

    public BlockPos pos() {
        return openingData.pos();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockState(openingData.pos()).is(StageBox.GROUP_SWITCH.get())
                && player.distanceToSqr(Vec3.atCenterOf(openingData.pos())) <= MAX_DISTANCE_SQR;
    }

    public record GroupEntry(UUID id, String name, boolean eligible) {
    }

    /**
     * Wire layout: position, connected flag, linked-group count followed by UUIDs, then group
     * count followed by id, name and eligible flag per group; read must consume fields in exactly
     * this order.
     */
    public record OpeningData(BlockPos pos, boolean connected, Set<UUID> linkedGroups, List<GroupEntry> groups) {
        public void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeBoolean(connected);
            buf.writeVarInt(linkedGroups.size());
            for (UUID id : linkedGroups) {
                buf.writeUUID(id);
            }
            buf.writeVarInt(groups.size());
            for (GroupEntry group : groups) {
                buf.writeUUID(group.id());
                // writeUtf throws for a name longer than MAX_NAME_LENGTH, so any name written fits
                // the reader's matching limit.
                buf.writeUtf(group.name(), StageBoxDeviceData.MAX_NAME_LENGTH);
                buf.writeBoolean(group.eligible());
            }
        }

        public static OpeningData read(FriendlyByteBuf buf) {
            BlockPos pos = buf.readBlockPos();
            boolean connected = buf.readBoolean();
            int linkedCount = buf.readVarInt();
            // Both counts are checked against MAX_GROUPS before anything is allocated or looped; a
            // negative or oversized value ends decoding with an exception.
            if (linkedCount < 0 || linkedCount > StageBoxDeviceData.MAX_GROUPS) {
                throw new IllegalArgumentException("Invalid linked group count");
            }
            // Duplicate linked ids collapse in the set, so the result can hold fewer than
            // linkedCount entries.
            Set<UUID> linked = new HashSet<>();
            for (int i = 0; i < linkedCount; i++) {
                linked.add(buf.readUUID());
            }
            int groupCount = buf.readVarInt();
            if (groupCount < 0 || groupCount > StageBoxDeviceData.MAX_GROUPS) {
                throw new IllegalArgumentException("Invalid group count");
            }
            List<GroupEntry> groups = new ArrayList<>(groupCount);
            for (int i = 0; i < groupCount; i++) {
                groups.add(new GroupEntry(buf.readUUID(), buf.readUtf(StageBoxDeviceData.MAX_NAME_LENGTH), buf.readBoolean()));
            }
            // Set.copyOf and List.copyOf give unmodifiable collections, so the decoded snapshot
            // cannot be altered afterwards.
            return new OpeningData(pos, connected, Set.copyOf(linked), List.copyOf(groups));
        }
    }
}
