/*
 * Lets a client ask for the spark fountains wired to a speaker, and only the speaker position
 * travels in the packet. On the server the queued task stops when there is no sender or
 * openSpeaker returns null. Otherwise it snapshots each connected fountain's position and settings
 * and sends them back in a SpeakerSparkFountainListPacket to the requesting player only.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.SparkFountainBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerSparkFountainListRequestPacket(BlockPos speakerPos) {
    public static void encode(SpeakerSparkFountainListRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
    }

    public static SpeakerSparkFountainListRequestPacket decode(FriendlyByteBuf buf) {
        return new SpeakerSparkFountainListRequestPacket(buf.readBlockPos());
    }

    public static void handle(SpeakerSparkFountainListRequestPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerSparkFountainListRequestPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        if (speaker == null) {
            return;
        }

        List<SpeakerSparkFountainListPacket.SparkFountainSnapshot> fountains = new ArrayList<>();
        for (SparkFountainBlockEntity fountain : StageBoxSpeakerWireNetwork.findConnectedSparkFountains(speaker)) {
            // Stops at MAX_FOUNTAINS because the reply's decode rejects larger counts; with 5000
            // connected fountains, only the first 4096 found are sent.
            if (fountains.size() >= SpeakerSparkFountainListPacket.MAX_FOUNTAINS) {
                break;
            }
            fountains.add(new SpeakerSparkFountainListPacket.SparkFountainSnapshot(fountain.getBlockPos(), fountain.getSettings()));
        }
        // The reply carries the requested speaker position, not one looked up on the server.
        StageBoxNetwork.sendToPlayer(player, new SpeakerSparkFountainListPacket(packet.speakerPos, fountains));
    }
}
