/*
 * Answers a client's request for the pixel light groups wired to a speaker. handle queues
 * handleOnServer on the server thread. handleOnServer resolves the speaker through openSpeaker and
 * looks up each connected root with PixelLightNetworkManager.findComponent. It then sends the
 * player one snapshot per component found, holding that component's root, size and settings.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.pixel.PixelLightNetworkManager;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerPixelLightListRequestPacket(BlockPos speakerPos) {
    public static void encode(SpeakerPixelLightListRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
    }

    public static SpeakerPixelLightListRequestPacket decode(FriendlyByteBuf buf) {
        return new SpeakerPixelLightListRequestPacket(buf.readBlockPos());
    }

    public static void handle(SpeakerPixelLightListRequestPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerPixelLightListRequestPacket packet, ServerPlayer player) {
        // A null sender drops the request.
        if (player == null) {
            return;
        }
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        // When openSpeaker gives no speaker, no reply is sent.
        if (speaker == null) {
            return;
        }
        ServerLevel level = player.serverLevel();

        List<SpeakerPixelLightListPacket.PixelLightSnapshot> groups = new ArrayList<>();
        for (BlockPos rootPos : StageBoxSpeakerWireNetwork.findConnectedPixelLightRoots(speaker)) {
            // The snapshot takes its root position from the component rather than from the loop
            // variable.
            PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(level, rootPos);
            // Roots with no component are skipped, so the reply can list fewer groups than there
            // are connected roots.
            if (component != null) {
                groups.add(new SpeakerPixelLightListPacket.PixelLightSnapshot(
                        component.rootPos(), component.size(), component.settings(level)));
            }
        }
        // The reply echoes the speaker position from the request.
        StageBoxNetwork.sendToPlayer(player, new SpeakerPixelLightListPacket(packet.speakerPos, groups));
    }
}
