/*
 * Sends a client the tracking spotlights wired to a speaker, together with a list of players to
 * offer as targets. The layout is the speaker position and the spotlight count, then each
 * spotlight's position, settings and resolved target name, then the player count and each player's
 * UUID and name. decode reads the same order and checks each count with bounded before allocating,
 * so one bad count fails the whole packet. handle passes the result to the client handler on the
 * main thread.
 */
package com.example.stagebox.network;

import com.example.stagebox.client.StageBoxClientPacketHandler;
import com.example.stagebox.spotlight.TrackingSpotlightSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerTrackingSpotlightListPacket(BlockPos speakerPos, List<SpotlightSnapshot> spotlights,
                                                 List<PlayerChoice> players) {
    /**
     * Both caps are checked only when decoding; encode writes whatever sizes the lists have.
     */
    private static final int MAX_SPOTLIGHTS = 4096;
    private static final int MAX_PLAYERS = 1024;
    /**
     * Every name, resolved or player, is written and read with this length limit: writeUtf fails
     * on a longer string and readUtf on a longer incoming one.
     */
    private static final int MAX_NAME_LENGTH = TrackingSpotlightSettings.MAX_TARGET_NAME_LENGTH;

    public record SpotlightSnapshot(BlockPos pos, TrackingSpotlightSettings settings, String resolvedTargetName) {
    }

    public record PlayerChoice(UUID uuid, String name) {
    }

    public static void encode(SpeakerTrackingSpotlightListPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeVarInt(packet.spotlights.size());
        for (SpotlightSnapshot spotlight : packet.spotlights) {
            buf.writeBlockPos(spotlight.pos());
            spotlight.settings().write(buf);
            buf.writeUtf(spotlight.resolvedTargetName(), MAX_NAME_LENGTH);
        }
        buf.writeVarInt(packet.players.size());
        for (PlayerChoice player : packet.players) {
            buf.writeUUID(player.uuid());
            buf.writeUtf(player.name(), MAX_NAME_LENGTH);
        }
    }

    public static SpeakerTrackingSpotlightListPacket decode(FriendlyByteBuf buf) {
        BlockPos speakerPos = buf.readBlockPos();
        int spotlightCount = bounded(buf.readVarInt(), MAX_SPOTLIGHTS);
        List<SpotlightSnapshot> spotlights = new ArrayList<>(spotlightCount);
        for (int i = 0; i < spotlightCount; i++) {
            spotlights.add(new SpotlightSnapshot(buf.readBlockPos(), TrackingSpotlightSettings.read(buf),
                    buf.readUtf(MAX_NAME_LENGTH)));
        }
        int playerCount = bounded(buf.readVarInt(), MAX_PLAYERS);
        List<PlayerChoice> players = new ArrayList<>(playerCount);
        for (int i = 0; i < playerCount; i++) {
            players.add(new PlayerChoice(buf.readUUID(), buf.readUtf(MAX_NAME_LENGTH)));
        }
        return new SpeakerTrackingSpotlightListPacket(speakerPos, spotlights, players);
    }

    public static void handle(SpeakerTrackingSpotlightListPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> StageBoxClientPacketHandler.handleTrackingSpotlightList(packet));
        context.setPacketHandled(true);
    }

    /**
     * Returns the value when it lies in 0..max and throws otherwise; a player count of 2000
     * against the cap of 1024 throws and aborts decoding.
     */
    private static int bounded(int value, int max) {
        if (value < 0 || value > max) {
            throw new IllegalArgumentException("Invalid tracking spotlight list size");
        }
        return value;
    }
}
