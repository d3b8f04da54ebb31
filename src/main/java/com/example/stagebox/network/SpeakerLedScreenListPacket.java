/*
 * Carries the LED screen groups wired to a speaker from server to client. Each LedScreenSnapshot
 * copies a root position plus the screen's text, color, mode, speed, brightness, text scale, power
 * and sync flags; LedScreenSnapshot.of reads these from a live block entity on the server. encode
 * writes the speaker position, a VarInt count and then each snapshot's fields. decode reads the
 * same order back with a size check, and handle passes the result to the client handler on the
 * client's work thread.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.client.StageBoxClientPacketHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerLedScreenListPacket(BlockPos speakerPos, List<LedScreenSnapshot> screens) {
    /**
     * The server-side list builder stops at this count, which matches the decode check.
     */
    public static final int MAX_SCREENS = 4096;

    public record LedScreenSnapshot(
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
        /**
         * rootPos is made immutable so a mutable position in the caller's loop cannot change the
         * snapshot afterwards.
         */
        public static LedScreenSnapshot of(BlockPos rootPos, StageLedScreenBlockEntity screen) {
            return new LedScreenSnapshot(
                    rootPos.immutable(),
                    screen.getDisplayText(),
                    screen.getColorRgb(),
                    screen.getMode(),
                    screen.getSpeedPercent(),
                    screen.getBrightnessPercent(),
                    screen.getTextScalePercent(),
                    screen.isScreenOn(),
                    screen.isSyncWithSpeaker());
        }
    }

    public static void encode(SpeakerLedScreenListPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeVarInt(packet.screens.size());
        for (LedScreenSnapshot screen : packet.screens) {
            buf.writeBlockPos(screen.rootPos);
            // Text is written with MAX_TEXT_LENGTH, the same limit decode reads with.
            buf.writeUtf(screen.text, StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
            buf.writeVarInt(screen.colorRgb);
            buf.writeVarInt(screen.mode);
            buf.writeVarInt(screen.speedPercent);
            buf.writeVarInt(screen.brightnessPercent);
            buf.writeVarInt(screen.textScalePercent);
            buf.writeBoolean(screen.screenOn);
            buf.writeBoolean(screen.syncWithSpeaker);
        }
    }

    public static SpeakerLedScreenListPacket decode(FriendlyByteBuf buf) {
        BlockPos speakerPos = buf.readBlockPos();
        int count = buf.readVarInt();
        // A negative count or one above 4096 throws; a count of 0 gives an empty list.
        if (count < 0 || count > MAX_SCREENS) {
            throw new IllegalArgumentException("Invalid LED screen list size");
        }
        List<LedScreenSnapshot> screens = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Constructor arguments are read in field order, matching the writes in encode.
            screens.add(new LedScreenSnapshot(
                    buf.readBlockPos(),
                    buf.readUtf(StageLedScreenBlockEntity.MAX_TEXT_LENGTH),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readBoolean()));
        }
        // copyOf hands the client handler an unmodifiable list.
        return new SpeakerLedScreenListPacket(speakerPos, List.copyOf(screens));
    }

    public static void handle(SpeakerLedScreenListPacket packet, CustomPayloadEvent.Context context) {
        // The client handler is only reached inside the client's work item.
        context.enqueueWork(() -> StageBoxClientPacketHandler.handleLedScreenList(packet));
        context.setPacketHandled(true);
    }
}
