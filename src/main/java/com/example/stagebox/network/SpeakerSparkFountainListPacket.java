/*
 * Sends a client the spark fountains wired to a speaker, each as a position and its settings. The
 * wire layout is the speaker position, a varint count, then a position and settings per fountain,
 * and decode reads it back in that order. handle passes the decoded packet to the client handler
 * on the main thread.
 */
package com.example.stagebox.network;

import com.example.stagebox.client.StageBoxClientPacketHandler;
import com.example.stagebox.spark.SparkFountainSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerSparkFountainListPacket(BlockPos speakerPos, List<SparkFountainSnapshot> fountains) {
    /**
     * Also caps the list the server builds for a reply, so any list it sends stays within what
     * decode accepts.
     */
    public static final int MAX_FOUNTAINS = 4096;

    public SpeakerSparkFountainListPacket {
        // List.copyOf gives the record its own unmodifiable list and throws on a null element.
        fountains = List.copyOf(fountains);
    }

    public static void encode(SpeakerSparkFountainListPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeVarInt(packet.fountains.size());
        for (SparkFountainSnapshot fountain : packet.fountains) {
            buf.writeBlockPos(fountain.pos());
            fountain.settings().write(buf);
        }
    }

    public static SpeakerSparkFountainListPacket decode(FriendlyByteBuf buf) {
        BlockPos speakerPos = buf.readBlockPos();
        int count = buf.readVarInt();
        // A count of 5000, or a negative one, throws here before the list is allocated.
        if (count < 0 || count > MAX_FOUNTAINS) {
            throw new IllegalArgumentException("Invalid spark fountain list size");
        }
        List<SparkFountainSnapshot> fountains = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            fountains.add(new SparkFountainSnapshot(buf.readBlockPos(), SparkFountainSettings.read(buf)));
        }
        return new SpeakerSparkFountainListPacket(speakerPos, fountains);
    }

    public static void handle(SpeakerSparkFountainListPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> StageBoxClientPacketHandler.handleSparkFountainList(packet));
        context.setPacketHandled(true);
    }

    public record SparkFountainSnapshot(BlockPos pos, SparkFountainSettings settings) {
    }
}
