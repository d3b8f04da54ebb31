/*
 * Carries the full set of LED screen settings from a client to the server, which applies them to
 * the screen's group and then broadcasts to open menus in the level. The encoder and decoder must
 * write and read the same eight fields in the same order. The server accepts the packet only while
 * the sender has that screen's menu open and still valid.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.menu.StageLedScreenMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record StageLedScreenSettingsPacket(
        BlockPos blockPos,
        String text,
        int colorRgb,
        int mode,
        int speedPercent,
        int brightnessPercent,
        int textScalePercent,
        boolean screenOn
) {
    public static void encode(StageLedScreenSettingsPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.blockPos);
        // Text is sanitized and capped at MAX_TEXT_LENGTH on the sending side, and decode reads
        // with the same cap, so an over-long string fails to decode instead of being cut short.
        buf.writeUtf(StageLedScreenBlockEntity.sanitizeText(packet.text), StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        buf.writeVarInt(packet.colorRgb);
        buf.writeVarInt(packet.mode);
        buf.writeVarInt(packet.speedPercent);
        buf.writeVarInt(packet.brightnessPercent);
        buf.writeVarInt(packet.textScalePercent);
        buf.writeBoolean(packet.screenOn);
    }

    public static StageLedScreenSettingsPacket decode(FriendlyByteBuf buf) {
        return new StageLedScreenSettingsPacket(
                buf.readBlockPos(),
                buf.readUtf(StageLedScreenBlockEntity.MAX_TEXT_LENGTH),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean()
        );
    }

    public static void handle(StageLedScreenSettingsPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(StageLedScreenSettingsPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Only a player whose open menu belongs to this exact screen position gets past here, so a
        // packet naming any other block is ignored.
        if (!(player.containerMenu instanceof StageLedScreenMenu menu) || !menu.getBlockPos().equals(packet.blockPos)) {
            return;
        }

        if (!menu.stillValid(player)) {
            return;
        }

        if (!(player.level().getBlockEntity(packet.blockPos) instanceof StageLedScreenBlockEntity screen)) {
            return;
        }

        // Settings go through the static group helper rather than onto this one block entity, and
        // the decoded numbers are passed in as received.
        StageLedScreenBlockEntity.applySettingsForGroup(
                screen,
                packet.text,
                packet.colorRgb,
                packet.mode,
                packet.speedPercent,
                packet.brightnessPercent,
                packet.textScalePercent,
                packet.screenOn
        );
        // Runs after the settings are applied, so the broadcast for the player's level carries the
        // new values.
        StageBoxDevicePackets.broadcastOpenMenus(player.serverLevel());
    }
}
