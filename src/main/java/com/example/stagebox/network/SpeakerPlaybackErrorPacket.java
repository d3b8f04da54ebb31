/*
 * Reports from a client that a speaker's song failed to play, tagged with the song path and the
 * playback revision the client was using. encode and decode move the position, the path bounded by
 * SpeakerActionPacket.MAX_SONG_PATH_LENGTH, and a VarInt revision. handle queues the server work,
 * which finds the speaker block entity at the reported position and passes the normalized path and
 * the revision to handlePlaybackError.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.speaker.StageBoxMusicLibrary;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

// Only a report for the current song and revision stops the session, and only once.
public record SpeakerPlaybackErrorPacket(BlockPos reportBlockPos, String songPath, int playbackRevision) {
    public static void encode(SpeakerPlaybackErrorPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.reportBlockPos);
        // The same length limit is used when reading, so a longer path fails while the packet is
        // being encoded.
        buf.writeUtf(packet.songPath, SpeakerActionPacket.MAX_SONG_PATH_LENGTH);
        buf.writeVarInt(packet.playbackRevision);
    }

    public static SpeakerPlaybackErrorPacket decode(FriendlyByteBuf buf) {
        return new SpeakerPlaybackErrorPacket(
                buf.readBlockPos(),
                buf.readUtf(SpeakerActionPacket.MAX_SONG_PATH_LENGTH),
                buf.readVarInt()
        );
    }

    public static void handle(SpeakerPlaybackErrorPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerPlaybackErrorPacket packet, ServerPlayer player) {
        // A null sender drops the report.
        if (player == null) {
            return;
        }
        // Reports come from every client that plays the network, with or without an open menu.
        if (!(player.level() instanceof ServerLevel level) || !level.hasChunkAt(packet.reportBlockPos)
                || !(level.getBlockEntity(packet.reportBlockPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
            return;
        }
        // normalizeSongPath runs before handlePlaybackError, so the speaker compares the
        // normalized path together with the revision.
        speaker.handlePlaybackError(StageBoxMusicLibrary.normalizeSongPath(packet.songPath), packet.playbackRevision);
    }
}
