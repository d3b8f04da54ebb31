/*
 * Reports from a client that a speaker's song has finished, tagged with the song path and the
 * playback revision the client was playing. encode and decode move the position, the path bounded
 * by SpeakerActionPacket.MAX_SONG_PATH_LENGTH, and a VarInt revision. handle queues the server
 * work, which finds the speaker block entity at the reported position and passes the normalized
 * path and the revision to handlePlaybackEnded.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.speaker.StageBoxMusicLibrary;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

// Only a report for the current song and revision ends the session, and only once.
public record SpeakerPlaybackEndedPacket(BlockPos reportBlockPos, String songPath, int playbackRevision) {
    public static void encode(SpeakerPlaybackEndedPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.reportBlockPos);
        // Both ends use MAX_SONG_PATH_LENGTH, so a longer path fails while the packet is being
        // encoded.
        buf.writeUtf(packet.songPath, SpeakerActionPacket.MAX_SONG_PATH_LENGTH);
        buf.writeVarInt(packet.playbackRevision);
    }

    public static SpeakerPlaybackEndedPacket decode(FriendlyByteBuf buf) {
        return new SpeakerPlaybackEndedPacket(
                buf.readBlockPos(),
                buf.readUtf(SpeakerActionPacket.MAX_SONG_PATH_LENGTH),
                buf.readVarInt()
        );
    }

    public static void handle(SpeakerPlaybackEndedPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerPlaybackEndedPacket packet, ServerPlayer player) {
        // A null sender drops the report.
        if (player == null) {
            return;
        }
        // Reports come from every client that plays the network, with or without an open menu.
        if (!(player.level() instanceof ServerLevel level) || !level.hasChunkAt(packet.reportBlockPos)
                || !(level.getBlockEntity(packet.reportBlockPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
            return;
        }
        // The path goes through normalizeSongPath before the speaker sees it, so the speaker
        // compares it in that form together with the revision.
        speaker.handlePlaybackEnded(StageBoxMusicLibrary.normalizeSongPath(packet.songPath), packet.playbackRevision);
    }
}
