/*
 * Carries one tracking spotlight's new settings from a client to the server, addressed through the
 * speaker it is wired to. The packet holds the speaker position, the spotlight position and the
 * settings, written and read in that order. The queued server task drops the packet when there is
 * no sender or openSpeaker returns null. Otherwise it searches the spotlights connected to that
 * speaker for the given position, applies the settings there and refreshes open menus in the
 * sender's level.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.example.stagebox.spotlight.TrackingSpotlightSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerTrackingSpotlightControlPacket(BlockPos speakerPos, BlockPos spotlightPos,
                                                    TrackingSpotlightSettings settings) {
    public static void encode(SpeakerTrackingSpotlightControlPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeBlockPos(packet.spotlightPos);
        packet.settings.write(buf);
    }

    public static SpeakerTrackingSpotlightControlPacket decode(FriendlyByteBuf buf) {
        return new SpeakerTrackingSpotlightControlPacket(buf.readBlockPos(), buf.readBlockPos(),
                TrackingSpotlightSettings.read(buf));
    }

    public static void handle(SpeakerTrackingSpotlightControlPacket packet, CustomPayloadEvent.Context context) {
        // enqueueWork runs handleOnServer on the main thread, where block entities can be changed,
        // while the packet is marked handled right away.
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerTrackingSpotlightControlPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        if (speaker == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        for (TrackingSpotlightBlockEntity spotlight : StageBoxSpeakerWireNetwork.findConnectedTrackingSpotlights(speaker)) {
            // Only spotlights on this speaker's network are searched, so a position elsewhere
            // leaves every spotlight unchanged.
            if (spotlight.getBlockPos().equals(packet.spotlightPos)) {
                // With sync on, power comes from the speaker, not from the editor's value.
                spotlight.applySettings(packet.settings, packet.speakerPos, speaker.isActive());
                StageBoxDevicePackets.broadcastOpenMenus(level);
                // At most one match is applied.
                return;
            }
        }
    }
}
