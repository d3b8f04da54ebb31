package com.example.stagebox;

import com.example.stagebox.speaker.StageBoxMusicLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

/**
 * Starts StageBox in the stand-in host with a music folder holding test songs made from src/test/resources/tone.ogg
 * (a 2 second Ogg Vorbis tone): "Opening.ogg" in the root playlist and "Rock/Anthem.ogg" in a sub-folder playlist.
 * A test class that extends it shares one host for all its tests.
 */
public abstract class StageBoxTestSupport {
    @TempDir
    protected static Path dir;
    protected static StandInHost host;

    @BeforeAll
    static void start() {
        host = startHost(dir);
    }

    @AfterAll
    static void stop() {
        host.unload();
    }

    /**
     * The songs are written before the host starts, so they are already in the folder when the mod
     * loads.
     */
    public static StandInHost startHost(Path gameDir) {
        Path music = gameDir.resolve(StageBoxMusicLibrary.MUSIC_DIRECTORY_NAME);
        copyTone(music.resolve("Opening.ogg"));
        copyTone(music.resolve("Rock").resolve("Anthem.ogg"));
        return StandInHost.start(gameDir);
    }

    public static void copyTone(Path target) {
        // When tone.ogg is missing from the test classpath the stream is null, and Files.copy then
        // throws NullPointerException rather than IOException.
        try (InputStream in = StageBoxTestSupport.class.getResourceAsStream("/tone.ogg")) {
            // This creates the "Rock" sub-folder for nested targets, and REPLACE_EXISTING lets a
            // game dir that already holds the songs be reused.
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Places a block item on top of the block below {@code pos}. */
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

    /** The first visible widget of the open screen whose label is the translation of key, whatever its arguments. */
    public static AbstractWidget widget(StandInHost host, String key) {
        for (AbstractWidget widget : host.widgets()) {
            // Matching on the translation key rather than the shown text finds labels whatever
            // arguments they carry.
            if (widget.visible && widget.getMessage().getContents() instanceof TranslatableContents t
                    && t.getKey().equals(key)) {
                return widget;
            }
        }
        throw new AssertionError("No visible widget " + key);
    }

    public static void press(StandInHost host, String key) {
        host.press(widget(host, key));
    }

    public static void slide(StandInHost host, String key, double value) {
        // The index passed to host.slide is the widget's place among visible sliders, not among
        // all widgets, and it is -1 when the key names no visible slider.
        List<AbstractWidget> sliders = host.widgets().stream()
                .filter(w -> w instanceof AbstractSliderButton && w.visible).toList();
        host.slide(sliders.indexOf(widget(host, key)), value);
    }

    /** Vertices drawn in one new frame. */
    public static int frameVertices(StandInHost host) {
        // A new frame is rendered first, so the count reflects the current state rather than an
        // earlier frame.
        host.renderFrame();
        return host.lastFrameVertexCount();
    }
}
