/*
 * Client-to-server request that sets which groups a group switch is linked to. The codec writes a
 * position and a counted UUID list, and decoding refuses counts outside 0 to 256. handle applies
 * the set only when the player's open group switch menu is for the same position and still valid,
 * and the block entity there is a loaded group switch.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.GroupSwitchBlockEntity;
import com.example.stagebox.menu.GroupSwitchMenu;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public record GroupSwitchLinkPacket(BlockPos pos, Set<UUID> groupIds) {
    private static final int MAX_GROUPS = 256;

    public static final StreamCodec<FriendlyByteBuf, GroupSwitchLinkPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBlockPos(packet.pos);
                buf.writeVarInt(packet.groupIds.size());
                for (UUID id : packet.groupIds) {
                    buf.writeUUID(id);
                }
            },
            buf -> {
                BlockPos pos = buf.readBlockPos();
                int count = buf.readVarInt();
                // A count outside 0 to 256 throws before any UUID is read.
                if (count < 0 || count > MAX_GROUPS) {
                    throw new IllegalArgumentException("Invalid group switch link size");
                }
                Set<UUID> ids = new HashSet<>();
                for (int i = 0; i < count; i++) {
                    ids.add(buf.readUUID());
                }
                // Duplicate ids collapse, and the stored set is unmodifiable.
                return new GroupSwitchLinkPacket(pos, Set.copyOf(ids));
            });

    public static void handle(GroupSwitchLinkPacket packet, ServerPlayer player) {
        if (!(player.containerMenu instanceof GroupSwitchMenu menu) || !menu.pos().equals(packet.pos)
                || !menu.stillValid(player)) {
            return;
        }
        Level level = player.level();
        if (!level.hasChunkAt(packet.pos) || !(level.getBlockEntity(packet.pos) instanceof GroupSwitchBlockEntity groupSwitch)) {
            return;
        }
        // When link returns false, nothing is re-sent and the client keeps its current screen.
        if (groupSwitch.link(packet.groupIds)) {
            // Re-open with the saved state so the screen's draft matches the stored link.
            GroupSwitchMenu.open(player, groupSwitch);
        }
    }
}
