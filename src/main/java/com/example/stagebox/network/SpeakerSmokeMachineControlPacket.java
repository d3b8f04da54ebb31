/*
 * Applies smoke machine settings from the speaker menu to one machine wired to that speaker.
 * SmokeMachineSettings writes and reads its own fields after the speaker and machine positions. On
 * the server, handleOnServer resolves the speaker through openSpeaker and searches its connected
 * machines for the one at machinePos. It applies the settings to that machine with the speaker
 * position and power, then broadcasts open menus in the level.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.SmokeMachineBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.smoke.SmokeMachineSettings;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerSmokeMachineControlPacket(BlockPos speakerPos, BlockPos machinePos, SmokeMachineSettings settings) {
    public static void encode(SpeakerSmokeMachineControlPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeBlockPos(packet.machinePos);
        packet.settings.write(buf);
    }

    public static SpeakerSmokeMachineControlPacket decode(FriendlyByteBuf buf) {
        return new SpeakerSmokeMachineControlPacket(buf.readBlockPos(), buf.readBlockPos(), SmokeMachineSettings.read(buf));
    }

    public static void handle(SpeakerSmokeMachineControlPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerSmokeMachineControlPacket packet, ServerPlayer player) {
        // A null sender drops the packet.
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        // When openSpeaker gives no speaker, nothing changes.
        if (speaker == null) {
            return;
        }
        ServerLevel level = player.serverLevel();

        // Only a machine on this speaker's network may be changed; a synced machine takes the speaker's power.
        for (SmokeMachineBlockEntity machine : StageBoxSpeakerWireNetwork.findConnectedSmokeMachines(speaker)) {
            // Matching uses equals, so only the coordinates count. A machinePos that is not on the
            // network falls through the loop and changes nothing.
            if (machine.getBlockPos().equals(packet.machinePos)) {
                machine.applySettings(packet.settings, packet.speakerPos, speaker.isActive());
                // Menus are refreshed only after a match, and the method returns at once so no
                // later machines are scanned.
                StageBoxDevicePackets.broadcastOpenMenus(level);
                return;
            }
        }
    }
}
