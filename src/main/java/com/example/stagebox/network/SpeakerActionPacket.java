/*
 * Client request to control a speaker through its open menu. encode and decode use one field
 * order, with the action sent by enum ordinal and both strings length-capped. handle queues
 * handleOnServer, which resolves the speaker through StageBoxSpeakerMenu.openSpeaker, trims the
 * playlist name and normalizes the song path, clamps the numbers, and dispatches on the action.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxMusicLibrary;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

// An action applies to the speaker's whole wired network.
public record SpeakerActionPacket(
        BlockPos speakerPos,
        Action action,
        String playlistName,
        String songPath,
        int volumePercent,
        int playbackTicks,
        int durationTicks
) {
    public static final int MAX_PLAYLIST_LENGTH = 256;
    public static final int MAX_SONG_PATH_LENGTH = 1024;

    public static void encode(SpeakerActionPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        // Sent by ordinal, so the order of Action constants is part of the wire format.
        buf.writeEnum(packet.action);
        buf.writeUtf(packet.playlistName, MAX_PLAYLIST_LENGTH);
        buf.writeUtf(packet.songPath, MAX_SONG_PATH_LENGTH);
        buf.writeVarInt(packet.volumePercent);
        buf.writeVarInt(packet.playbackTicks);
        buf.writeVarInt(packet.durationTicks);
    }

    public static SpeakerActionPacket decode(FriendlyByteBuf buf) {
        return new SpeakerActionPacket(
                buf.readBlockPos(),
                buf.readEnum(Action.class),
                buf.readUtf(MAX_PLAYLIST_LENGTH),
                buf.readUtf(MAX_SONG_PATH_LENGTH),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt()
        );
    }

    public static void handle(SpeakerActionPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(SpeakerActionPacket packet, ServerPlayer player) {
        // With no sending player, the packet does nothing.
        if (player == null) {
            return;
        }
        // Null unless this player's still-valid menu is open on exactly this speaker, so requests
        // naming any other position are dropped.
        StageBoxSpeakerBlockEntity speaker = StageBoxSpeakerMenu.openSpeaker(player, packet.speakerPos);
        if (speaker == null) {
            return;
        }

        String playlistName = packet.playlistName.trim();
        String songPath = StageBoxMusicLibrary.normalizeSongPath(packet.songPath);
        // Duration is clamped to 0..MAX_DURATION_TICKS before the switch, even for actions that do
        // not use it.
        int durationTicks = Math.clamp(packet.durationTicks, 0, StageBoxSpeakerBlockEntity.MAX_DURATION_TICKS);
        switch (packet.action) {
            case SELECT -> {
                // SELECT and PLAY need a non-empty normalized path; an empty one does nothing.
                if (!songPath.isEmpty()) {
                    speaker.selectSong(playlistName, songPath);
                }
            }
            case PLAY -> {
                if (!songPath.isEmpty()) {
                    speaker.play(playlistName, songPath, durationTicks);
                }
            }
            case PAUSE -> speaker.pause();
            case RESUME -> speaker.resume();
            case STOP -> speaker.stop();
            // Out-of-range volumes are pulled to the nearest bound, so 150 becomes 100 and -5
            // becomes 0.
            case VOLUME -> speaker.setVolumePercent(Math.clamp(packet.volumePercent, 0, 100));
            // Negative positions become 0, and unlike SELECT and PLAY, this passes the path even
            // when it is empty.
            case SEEK -> speaker.seek(songPath, Math.max(0, packet.playbackTicks));
        }
    }

    public enum Action {
        SELECT,
        PLAY,
        PAUSE,
        RESUME,
        STOP,
        VOLUME,
        SEEK
    }
}
