/*
 * Answers a client's request for the smoke machines wired to a speaker. handle queues
 * handleOnServer on the server thread. handleOnServer resolves the speaker through openSpeaker and
 * takes a snapshot of each connected machine's position and settings, up to MAX_MACHINES. It then
 * replies to the same player with a SpeakerSmokeMachineListPacket.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.SmokeMachineBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerSmokeMachineListRequestPacket(BlockPos speakerPos) {
    public static void encode(SpeakerSmokeMachineListRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
    }

    public static SpeakerSmokeMachineListRequestPacket decode(FriendlyByteBuf buf) {
        return new SpeakerSmokeMachineListRequestPacket(buf.readBlockPos());
    }

    public static void handle(SpeakerSmokeMachineListRequestPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerSmokeMachineListRequestPacket packet, ServerPlayer player) {
        // A null sender drops the request.
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        // When openSpeaker gives no speaker, no reply is sent.
        if (speaker == null) {
            return;
        }

        List<SpeakerSmokeMachineListPacket.SmokeMachineSnapshot> machines = new ArrayList<>();
        for (SmokeMachineBlockEntity machine : StageBoxSpeakerWireNetwork.findConnectedSmokeMachines(speaker)) {
            // The cap matches the decode check; with 4100 connected machines, only the first 4096
            // found are sent.
            if (machines.size() >= SpeakerSmokeMachineListPacket.MAX_MACHINES) {
                break;
            }
            // Settings are read when the request is handled, so the client sees each machine's
            // state at that moment.
            machines.add(new SpeakerSmokeMachineListPacket.SmokeMachineSnapshot(machine.getBlockPos(), machine.getSettings()));
        }
        // The reply echoes the speaker position from the request, and the record's constructor
        // copies the list.
        StageBoxNetwork.sendToPlayer(player, new SpeakerSmokeMachineListPacket(packet.speakerPos, machines));
    }
}
