/*
 * Applies LED screen settings edited in the speaker menu to one screen group wired to that
 * speaker, then refreshes clients. encode and decode move two positions, the text, five VarInts
 * and two flags in a fixed order. On the server, handleOnServer resolves the speaker and checks
 * that rootPos is one of its connected screen roots holding a StageLedScreenBlockEntity. It then
 * applies the values to the whole group, calls broadcastOpenMenus for the level and sends the
 * player a fresh screen list.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerLedScreenControlPacket(
        BlockPos speakerPos,
        BlockPos rootPos,
        String text,
        int colorRgb,
        int mode,
        int speedPercent,
        int brightnessPercent,
        int textScalePercent,
        boolean screenOn,
        boolean syncWithSpeaker
) {
    public static void encode(SpeakerLedScreenControlPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeBlockPos(packet.rootPos);
        // The text passes through sanitizeText before it is written, and both ends use
        // MAX_TEXT_LENGTH as the limit.
        buf.writeUtf(StageLedScreenBlockEntity.sanitizeText(packet.text), StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        buf.writeVarInt(packet.colorRgb);
        buf.writeVarInt(packet.mode);
        buf.writeVarInt(packet.speedPercent);
        buf.writeVarInt(packet.brightnessPercent);
        buf.writeVarInt(packet.textScalePercent);
        buf.writeBoolean(packet.screenOn);
        buf.writeBoolean(packet.syncWithSpeaker);
    }

    public static SpeakerLedScreenControlPacket decode(FriendlyByteBuf buf) {
        // Fields are read in exactly the order encode writes them; swapping two reads would shift
        // every later value.
        return new SpeakerLedScreenControlPacket(
                buf.readBlockPos(),
                buf.readBlockPos(),
                buf.readUtf(StageLedScreenBlockEntity.MAX_TEXT_LENGTH),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    public static void handle(SpeakerLedScreenControlPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerLedScreenControlPacket packet, ServerPlayer player) {
        // A null sender drops the packet.
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        // When openSpeaker gives no speaker for this player and position, nothing changes.
        if (speaker == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // Both tests must pass: the root must be on this speaker's wire network, and the block
        // entity there must still be an LED screen. Either failure drops the request without a
        // reply.
        if (!StageBoxSpeakerWireNetwork.findConnectedLedScreenRoots(speaker).contains(packet.rootPos)
                || !(level.getBlockEntity(packet.rootPos) instanceof StageLedScreenBlockEntity root)) {
            return;
        }

        // A synced group follows the speaker, as a hub command would set it.
        boolean sync = packet.syncWithSpeaker;
        // With sync on, power comes from speaker.isActive() and the speaker position is passed.
        // With sync off, the packet's screenOn is used and null is passed. For example, sync on
        // with screenOn false and an active speaker gives a powered screen.
        StageLedScreenBlockEntity.applySettingsForGroup(
                root,
                packet.text,
                packet.colorRgb,
                packet.mode,
                packet.speedPercent,
                packet.brightnessPercent,
                packet.textScalePercent,
                sync ? speaker.isActive() : packet.screenOn,
                sync,
                sync ? speaker.getBlockPos() : null
        );
        // Open menus in the level are refreshed before the sender's list is rebuilt from the new
        // state.
        StageBoxDevicePackets.broadcastOpenMenus(level);
        // The screen does not ask again after Apply.
        SpeakerLedScreenListRequestPacket.sendList(player, speaker);
    }
}
