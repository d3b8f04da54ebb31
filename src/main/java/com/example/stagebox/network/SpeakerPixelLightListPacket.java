/*
 * Carries the pixel light groups wired to a speaker from server to client, each as a root
 * position, a block count and its PixelLightSettings. encode writes the speaker position, a VarInt
 * count, then each group's root, block count and settings. decode reads them in the same order and
 * rejects list sizes outside 0 to MAX_GROUPS. handle queues the client handler on the client's
 * work thread.
 */
package com.example.stagebox.network;

import com.example.stagebox.client.StageBoxClientPacketHandler;
import com.example.stagebox.pixel.PixelLightSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerPixelLightListPacket(BlockPos speakerPos, List<PixelLightSnapshot> groups) {
    /**
     * The largest group count decode accepts; it is private to this record.
     */
    private static final int MAX_GROUPS = 4096;

    public record PixelLightSnapshot(BlockPos rootPos, int blockCount, PixelLightSettings settings) {
    }

    public static void encode(SpeakerPixelLightListPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeVarInt(packet.groups.size());
        for (PixelLightSnapshot group : packet.groups) {
            buf.writeBlockPos(group.rootPos());
            buf.writeVarInt(group.blockCount());
            // Settings come last in each entry, after the VarInt block count, which is where
            // decode reads them.
            group.settings().write(buf);
        }
    }

    public static SpeakerPixelLightListPacket decode(FriendlyByteBuf buf) {
        BlockPos speakerPos = buf.readBlockPos();
        int count = buf.readVarInt();
        if (count < 0 || count > MAX_GROUPS) {
            throw new IllegalArgumentException("Invalid pixel light list size");
        }
        List<PixelLightSnapshot> groups = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            groups.add(new PixelLightSnapshot(buf.readBlockPos(), buf.readVarInt(), PixelLightSettings.read(buf)));
        }
        return new SpeakerPixelLightListPacket(speakerPos, groups);
    }

    public static void handle(SpeakerPixelLightListPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> StageBoxClientPacketHandler.handlePixelLightList(packet));
        context.setPacketHandled(true);
    }
}
