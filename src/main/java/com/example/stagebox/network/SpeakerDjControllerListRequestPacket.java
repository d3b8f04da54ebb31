/*
 * Answers a client's request for the DJ controllers wired to a speaker. handle queues
 * handleOnServer on the server thread. handleOnServer resolves the speaker through
 * StageBoxSpeakerMenu.openSpeaker and walks StageBoxSpeakerWireNetwork.findConnectedDjControllers.
 * It then replies to the same player with a SpeakerDjControllerListPacket. The request carries
 * only a position, so every value in the reply is read on the server.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.DjControllerBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerDjControllerListRequestPacket(BlockPos speakerPos) {
    public static void encode(SpeakerDjControllerListRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
    }

    public static SpeakerDjControllerListRequestPacket decode(FriendlyByteBuf buf) {
        return new SpeakerDjControllerListRequestPacket(buf.readBlockPos());
    }

    public static void handle(SpeakerDjControllerListRequestPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerDjControllerListRequestPacket packet, ServerPlayer player) {
        // With no sender there is no player to check or answer, so the request is dropped.
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        // When openSpeaker gives no speaker for this player and position, no reply is sent.
        if (speaker == null) {
            return;
        }
        List<SpeakerDjControllerListPacket.DjControllerSnapshot> controllers = new ArrayList<>();
        for (DjControllerBlockEntity controller : StageBoxSpeakerWireNetwork.findConnectedDjControllers(speaker)) {
            // Stops at MAX_CONTROLLERS so the reply passes the client's decode check; with 5000
            // connected controllers, only the first 4096 in iteration order are sent.
            if (controllers.size() >= SpeakerDjControllerListPacket.MAX_CONTROLLERS) {
                break;
            }
            // The position is made immutable so the snapshot cannot change along with a mutable
            // BlockPos held elsewhere.
            controllers.add(new SpeakerDjControllerListPacket.DjControllerSnapshot(
                    controller.getBlockPos().immutable(),
                    controller.isNetworkPlaying()));
        }
        // The reply carries the speaker block entity's own position, not the position from the
        // request.
        StageBoxNetwork.sendToPlayer(player, new SpeakerDjControllerListPacket(speaker.getBlockPos(), List.copyOf(controllers)));
    }
}
