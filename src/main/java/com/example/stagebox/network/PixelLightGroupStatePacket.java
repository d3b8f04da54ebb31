/*
 * Packet handled on the client that applies one set of pixel light settings to a list of block
 * positions. Positions travel as packed longs after a count, followed by the settings' own
 * encoding. decode rejects counts outside 0 to 4096. handle queues the client-side update as
 * enqueued work and marks the packet handled.
 */
package com.example.stagebox.network;

import com.example.stagebox.client.StageBoxClientPacketHandler;
import com.example.stagebox.pixel.PixelLightSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record PixelLightGroupStatePacket(List<BlockPos> positions, PixelLightSettings settings) {
    private static final int MAX_POSITIONS = 4096;

    public static void encode(PixelLightGroupStatePacket packet, FriendlyByteBuf buf) {
        buf.writeVarInt(packet.positions.size());
        for (BlockPos pos : packet.positions) {
            // asLong packs x, y and z into one long, which decode unpacks with BlockPos.of.
            buf.writeLong(pos.asLong());
        }
        packet.settings.write(buf);
    }

    public static PixelLightGroupStatePacket decode(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count < 0 || count > MAX_POSITIONS) {
            throw new IllegalArgumentException("Invalid pixel light group size");
        }
        List<BlockPos> positions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            positions.add(BlockPos.of(buf.readLong()));
        }
        return new PixelLightGroupStatePacket(positions, PixelLightSettings.read(buf));
    }

    public static void handle(PixelLightGroupStatePacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> StageBoxClientPacketHandler.handlePixelLightGroupState(packet));
        context.setPacketHandled(true);
    }
}
