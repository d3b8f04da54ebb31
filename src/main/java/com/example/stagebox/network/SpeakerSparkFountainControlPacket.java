/*
 * Carries one spark fountain's new settings from a client to the server, addressed through the
 * speaker it is wired to. encode and decode handle the speaker position, the fountain position and
 * then the settings in the same order, so the two must change together. The queued server step
 * drops the packet when there is no sender or openSpeaker returns null. Otherwise it updates only
 * the matching connected fountain and refreshes open menus in the sender's level.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.SparkFountainBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.spark.SparkFountainSettings;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerSparkFountainControlPacket(BlockPos speakerPos, BlockPos fountainPos, SparkFountainSettings settings) {
    public static void encode(SpeakerSparkFountainControlPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeBlockPos(packet.fountainPos);
        packet.settings.write(buf);
    }

    public static SpeakerSparkFountainControlPacket decode(FriendlyByteBuf buf) {
        return new SpeakerSparkFountainControlPacket(buf.readBlockPos(), buf.readBlockPos(), SparkFountainSettings.read(buf));
    }

    public static void handle(SpeakerSparkFountainControlPacket packet, CustomPayloadEvent.Context context) {
        // The sender is read from the context here and handed to the queued task, which runs later
        // on the main thread.
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerSparkFountainControlPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        if (speaker == null) {
            return;
        }
        ServerLevel level = player.serverLevel();

        // Only a fountain on this speaker's network may be changed; a synced fountain takes the speaker's power.
        for (SparkFountainBlockEntity fountain : StageBoxSpeakerWireNetwork.findConnectedSparkFountains(speaker)) {
            // A fountain position that is not on this speaker's network matches nothing, so the
            // packet changes nothing.
            if (fountain.getBlockPos().equals(packet.fountainPos)) {
                fountain.applySettings(packet.settings, packet.speakerPos, speaker.isActive());
                // Returning after the first match means at most one fountain is changed and menus
                // refresh once.
                StageBoxDevicePackets.broadcastOpenMenus(level);
                return;
            }
        }
    }
}
