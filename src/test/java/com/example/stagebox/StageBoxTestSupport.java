package com.example.stagebox;

import com.example.stagebox.speaker.StageBoxMusicLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import standin.StandInHost;

/**
 * Starts StageBox in the stand-in host with a music folder holding test songs made from src/test/resources/tone.ogg
 * (a 2 second Ogg Vorbis tone): "Opening.ogg" in the root playlist and "Rock/Anthem.ogg" in a sub-folder playlist.
 */
public final class StageBoxTestSupport {
    private StageBoxTestSupport() {
    }

    public static StandInHost startHost(Path gameDir) {
        Path music = gameDir.resolve(StageBoxMusicLibrary.MUSIC_DIRECTORY_NAME);
        copyTone(music.resolve("Opening.ogg"));
        copyTone(music.resolve("Rock").resolve("Anthem.ogg"));
        return StandInHost.start(gameDir);
    }

    public static void copyTone(Path target) {
        try (InputStream in = StageBoxTestSupport.class.getResourceAsStream("/tone.ogg")) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Places a block item on top of the block below {@code pos}, with the player looking at {@code facing}. */
    public static void place(StandInHost host, BlockPos pos, String itemId) {
        host.place(pos, "stagebox:" + itemId, Direction.UP);
        host.tick();
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T server(StandInHost host, BlockPos pos) {
        return (T) host.serverLevel().getBlockEntity(pos);
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T client(StandInHost host, BlockPos pos) {
        return (T) host.clientLevel().getBlockEntity(pos);
    }
}
