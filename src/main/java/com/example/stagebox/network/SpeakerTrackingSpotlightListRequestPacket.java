/*
 * Lets a client ask for the tracking spotlights wired to a speaker. The queued server task stops
 * when there is no sender or openSpeaker returns null. Otherwise it snapshots every connected
 * spotlight as its position, settings and resolved target name. It also lists every player in the
 * sender's level by UUID and display name, then sends both lists back to the requesting player
 * only.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerTrackingSpotlightListRequestPacket(BlockPos speakerPos) {
    public static void encode(SpeakerTrackingSpotlightListRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
    }

    public static SpeakerTrackingSpotlightListRequestPacket decode(FriendlyByteBuf buf) {
        return new SpeakerTrackingSpotlightListRequestPacket(buf.readBlockPos());
    }

    public static void handle(SpeakerTrackingSpotlightListRequestPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerTrackingSpotlightListRequestPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        if (speaker == null) {
            return;
        }
        // Player choices come from this level only, not from other dimensions.
        ServerLevel level = player.serverLevel();

        List<SpeakerTrackingSpotlightListPacket.SpotlightSnapshot> spotlights = new ArrayList<>();
        for (TrackingSpotlightBlockEntity spotlight : StageBoxSpeakerWireNetwork.findConnectedTrackingSpotlights(speaker)) {
            spotlights.add(new SpeakerTrackingSpotlightListPacket.SpotlightSnapshot(
                    spotlight.getBlockPos().immutable(), spotlight.getSettings(), spotlight.getResolvedTargetName()));
        }
        List<SpeakerTrackingSpotlightListPacket.PlayerChoice> players = new ArrayList<>();
        // The requesting player is included like any other.
        for (ServerPlayer candidate : level.players()) {
            players.add(new SpeakerTrackingSpotlightListPacket.PlayerChoice(
                    candidate.getUUID(), candidate.getName().getString()));
        }
        // The reply echoes the requested speaker position.
        StageBoxNetwork.sendToPlayer(player, new SpeakerTrackingSpotlightListPacket(packet.speakerPos, spotlights, players));
    }
}
