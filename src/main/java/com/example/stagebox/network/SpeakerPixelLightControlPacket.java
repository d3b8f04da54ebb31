/*
 * Applies pixel light settings from the speaker menu to one pixel light group wired to that
 * speaker. PixelLightSettings writes and reads its own wire format, placed after the speaker and
 * root positions. On the server, handleOnServer resolves the speaker and checks that the root is
 * on its network and holds a PixelLightBlockEntity. It then sets power from the speaker for synced
 * settings, applies the settings to the group and broadcasts open menus in the level.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.PixelLightBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.pixel.PixelLightSettings;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerPixelLightControlPacket(BlockPos speakerPos, BlockPos rootPos, PixelLightSettings settings) {
    public static void encode(SpeakerPixelLightControlPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeBlockPos(packet.rootPos);
        packet.settings.write(buf);
    }

    public static SpeakerPixelLightControlPacket decode(FriendlyByteBuf buf) {
        return new SpeakerPixelLightControlPacket(buf.readBlockPos(), buf.readBlockPos(), PixelLightSettings.read(buf));
    }

    public static void handle(SpeakerPixelLightControlPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerPixelLightControlPacket packet, ServerPlayer player) {
        // A null sender drops the packet.
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        // When openSpeaker gives no speaker, no settings change.
        if (speaker == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // Both tests must pass: rootPos must be among the speaker's connected pixel light roots,
        // and it must still hold a PixelLightBlockEntity.
        if (!StageBoxSpeakerWireNetwork.findConnectedPixelLightRoots(speaker).contains(packet.rootPos)
                || !(level.getBlockEntity(packet.rootPos) instanceof PixelLightBlockEntity root)) {
            return;
        }

        // The editor's power value is stale while the strip follows the speaker: take it from the speaker.
        PixelLightSettings settings = packet.settings.syncWithSpeaker()
                ? packet.settings.withActive(speaker.isActive())
                : packet.settings;
        // The whole group gets the settings together with the speaker position from the packet.
        PixelLightBlockEntity.applySettingsForGroup(root, settings, packet.speakerPos);
        // Only a synced group has its speaker connection refreshed with the current speaker power,
        // after the settings are stored.
        if (settings.syncWithSpeaker()) {
            PixelLightBlockEntity.refreshSpeakerConnectionForGroup(root, packet.speakerPos, speaker.isActive());
        }
        StageBoxDevicePackets.broadcastOpenMenus(level);
    }
}
