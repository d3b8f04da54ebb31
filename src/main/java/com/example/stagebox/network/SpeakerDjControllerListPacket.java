/*
 * Carries the DJ controllers wired to one speaker from server to client, each as a position and a
 * playing flag. encode writes the speaker position, a VarInt count, then one position and one
 * boolean per controller. decode reads them back in the same order and rejects counts outside 0 to
 * MAX_CONTROLLERS. handle queues the client handler on the client's work thread.
 */
package com.example.stagebox.network;

import com.example.stagebox.client.StageBoxClientPacketHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerDjControllerListPacket(BlockPos speakerPos, List<DjControllerSnapshot> controllers) {
    /**
     * The request handler stops adding at this size, so a list it builds passes the decode check.
     */
    public static final int MAX_CONTROLLERS = 4096;

    public record DjControllerSnapshot(BlockPos pos, boolean playing) {
    }

    public static void encode(SpeakerDjControllerListPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeVarInt(packet.controllers.size());
        for (DjControllerSnapshot controller : packet.controllers) {
            buf.writeBlockPos(controller.pos);
            buf.writeBoolean(controller.playing);
        }
    }

    public static SpeakerDjControllerListPacket decode(FriendlyByteBuf buf) {
        BlockPos speakerPos = buf.readBlockPos();
        int count = buf.readVarInt();
        // A negative count or one of 4097 throws before the list is allocated; a count of 0 gives
        // an empty list.
        if (count < 0 || count > MAX_CONTROLLERS) {
            throw new IllegalArgumentException("Invalid DJ controller list size");
        }
        List<DjControllerSnapshot> controllers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            controllers.add(new DjControllerSnapshot(buf.readBlockPos(), buf.readBoolean()));
        }
        // List.copyOf hands the client handler an unmodifiable list.
        return new SpeakerDjControllerListPacket(speakerPos, List.copyOf(controllers));
    }

    public static void handle(SpeakerDjControllerListPacket packet, CustomPayloadEvent.Context context) {
        // The client handler is only reached inside the client's work item.
        context.enqueueWork(() -> StageBoxClientPacketHandler.handleDjControllerList(packet));
        context.setPacketHandled(true);
    }
}
