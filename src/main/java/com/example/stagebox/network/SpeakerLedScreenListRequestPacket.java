/*
 * Builds and sends the LED screen state of a speaker's network to one player. handle answers a
 * client request: it queues work on the server, checks the sender and resolves the speaker through
 * openSpeaker, then calls sendList. sendList walks the connected screen roots, takes a snapshot of
 * each loaded LED screen, and sends a SpeakerLedScreenListPacket. SpeakerLedScreenControlPacket
 * also calls sendList directly after applying settings.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerLedScreenListRequestPacket(BlockPos speakerPos) {
    public static void encode(SpeakerLedScreenListRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
    }

    public static SpeakerLedScreenListRequestPacket decode(FriendlyByteBuf buf) {
        return new SpeakerLedScreenListRequestPacket(buf.readBlockPos());
    }

    public static void handle(SpeakerLedScreenListRequestPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender ends the work with no reply.
            if (player == null) {
                return;
            }
            StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
            // When openSpeaker gives no speaker, no list is sent.
            if (speaker != null) {
                sendList(player, speaker);
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * Package-private so the LED control packet can reuse it; callers pass a speaker already
     * resolved for this player.
     */
    static void sendList(ServerPlayer player, StageBoxSpeakerBlockEntity speaker) {
        ServerLevel level = player.serverLevel();
        List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens = new ArrayList<>();
        for (BlockPos rootPos : StageBoxSpeakerWireNetwork.findConnectedLedScreenRoots(speaker)) {
            // Capped at MAX_SCREENS so the client's decode accepts the list.
            if (screens.size() >= SpeakerLedScreenListPacket.MAX_SCREENS) {
                break;
            }
            // hasChunkAt is checked first, so getBlockEntity is only asked about loaded positions.
            // Roots that are unloaded or no longer LED screens are left out, so the list can be
            // shorter than the set of roots.
            if (level.hasChunkAt(rootPos) && level.getBlockEntity(rootPos) instanceof StageLedScreenBlockEntity screen) {
                screens.add(SpeakerLedScreenListPacket.LedScreenSnapshot.of(rootPos, screen));
            }
        }
        StageBoxNetwork.sendToPlayer(player, new SpeakerLedScreenListPacket(speaker.getBlockPos(), List.copyOf(screens)));
    }
}
