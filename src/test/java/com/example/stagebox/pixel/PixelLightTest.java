package com.example.stagebox.pixel;

import static com.example.stagebox.StageBoxTestSupport.place;
import static com.example.stagebox.StageBoxTestSupport.press;
import static com.example.stagebox.StageBoxTestSupport.slide;
import static com.example.stagebox.StageBoxTestSupport.startHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.block.entity.PixelLightBlockEntity;
import com.example.stagebox.network.SpeakerPixelLightControlPacket;
import com.example.stagebox.network.StageBoxNetwork;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.InventoryMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

class PixelLightTest {
    // Speaker faces south (its back wire is north of it); the strip runs east along z = -2 and touches the wire.
    private static final BlockPos SPEAKER = new BlockPos(0, 64, 0);
    /**
     * STRIP.get(0) is the only block touching the wire at SPEAKER.north(); the other two blocks
     * reach the wire only through the strip itself.
     */
    private static final List<BlockPos> STRIP = List.of(new BlockPos(0, 64, -2), new BlockPos(1, 64, -2), new BlockPos(2, 64, -2));
    /**
     * A non-default settings value. The first flag is the one read back through active(), so the
     * control tests can tell an applied LIT apart from the default, inactive settings.
     */
    private static final PixelLightSettings LIT = new PixelLightSettings(true, false, PixelLightMode.WAVE.ordinal(),
            0xFF4141, 0x62FF9A, 200, 80, true, 9);

    @TempDir
    Path dir;
    /**
     * Created fresh for each test in start() and released in stop(), so no world state carries
     * over between tests.
     */
    private StandInHost host;

    @BeforeEach
    void start() {
        host = startHost(dir);
    }

    @AfterEach
    void stop() {
        host.unload();
    }

    @Test
    void editorOnSpeakerScreenSetsWholeStripOnBothSidesAndRendererDrawsIt() {
        wiredStrip();
        // Nothing is drawn yet because the strip still holds its default settings.
        assertEquals(0, pixelVertices());
        openEditor("gui.stagebox.manager.type_pixel_light");
        // Each press moves the mode one step, so the loop count has to match the distance from the
        // default mode to the wanted one.
        for (int i = 0; i < 6; i++) {
            press(host, "gui.stagebox.pixel_mode"); // SOLID -> COMET
        }
        press(host, "gui.stagebox.pixel_main_color"); // cyan -> blue
        press(host, "gui.stagebox.pixel_secondary_color"); // pink -> rainbow
        slide(host, "gui.stagebox.pixel_speed", 1.0);
        slide(host, "gui.stagebox.pixel_brightness", 0.5);
        press(host, "gui.stagebox.pixel_direction");
        slide(host, "gui.stagebox.pixel_tail_length", 1.0);
        // This press switches the edited power state from off to on, which is why the expected
        // settings start with true.
        press(host, "gui.stagebox.pixel_power_off");
        // Apply sends the whole edit in one go; the tick lets the server handle it and sync the
        // result back to the client.
        press(host, "gui.stagebox.pixel_apply");
        host.tick();

        // The 1000, 50 and 200 are what the speed, brightness and tail-length sliders produce at
        // 1.0, 0.5 and 1.0.
        PixelLightSettings expected = new PixelLightSettings(true, false, PixelLightMode.COMET.ordinal(),
                PixelLightColor.BLUE.value(), PixelLightColor.RAINBOW_VALUE, 1000, 50, true, 200);
        // Only STRIP.get(0) touches the wire, yet every block must carry the settings on both
        // sides.
        for (BlockPos pos : STRIP) {
            assertEquals(expected, this.<PixelLightBlockEntity>server(pos).getSettings(), "server " + pos);
            assertEquals(expected, this.<PixelLightBlockEntity>client(pos).getSettings(), "client " + pos);
        }
        // The client builds the same three-block component from its own level.
        assertEquals(3, PixelLightNetworkManager.findComponent(host.clientLevel(), STRIP.get(2)).size());
        assertTrue(pixelVertices() > 0);
    }

    @Test
    void rootIsLowestBlockWhateverThePlacingOrderAndBreakingSplitsTheStrip() {
        // The blocks are placed in reverse order, so STRIP.get(0) is placed last and still ends up
        // as the root.
        for (int i = 2; i >= 0; i--) {
            place(host, STRIP.get(i), "pixel_light");
        }
        assertEquals(STRIP.get(0), component(STRIP.get(2)).rootPos());
        BlockPos below = STRIP.get(2).below();
        // The new block sits one below the far end and takes over as root, even though it was
        // placed last.
        place(host, below, "pixel_light");
        assertEquals(below, component(STRIP.get(0)).rootPos());
        // Applying through any member spreads LIT over the whole group; here it goes through the
        // new root.
        PixelLightBlockEntity.applySettingsForGroup(server(below), LIT, null);

        // Breaking the middle block leaves {STRIP.get(0)} on its own and {STRIP.get(2), below}
        // together, and each half gets its own root.
        host.breakBlock(STRIP.get(1));
        host.tick();
        assertEquals(STRIP.get(0), component(STRIP.get(0)).rootPos());
        assertEquals(1, component(STRIP.get(0)).size());
        assertEquals(below, component(STRIP.get(2)).rootPos());
        assertEquals(2, component(STRIP.get(2)).size());
        assertEquals(LIT, component(STRIP.get(0)).settings(host.serverLevel()));

        // A block joining a strip takes the strip's settings, on the client too.
        BlockPos joined = STRIP.get(0).west();
        // The joining block lies at x = -1, beside STRIP.get(0), and becomes the root of that
        // one-block strip.
        place(host, joined, "pixel_light");
        host.tick();
        assertEquals(joined, component(STRIP.get(0)).rootPos());
        assertEquals(LIT, this.<PixelLightBlockEntity>server(joined).getSettings());
        assertEquals(LIT, this.<PixelLightBlockEntity>client(joined).getSettings());
    }

    @Test
    void unloadingPartOfAStripKeepsItsRootAndSettings() {
        // Chunk x 0..15 holds the root half, chunk x 16..31 the other half.
        List<BlockPos> strip = List.of(new BlockPos(14, 64, 5), new BlockPos(15, 64, 5), new BlockPos(16, 64, 5),
                new BlockPos(17, 64, 5));
        // The four blocks form one strip across the chunk border at x = 16.
        strip.forEach(pos -> place(host, pos, "pixel_light"));
        PixelLightBlockEntity.applySettingsForGroup(server(strip.get(0)), LIT, null);

        // Chunk (0, 0) holds x 14 and 15, including the root. The two ticks give the manager time
        // to handle the unload.
        host.serverLevel().unloadChunk(0, 0);
        host.tick(2);
        // The half that is still loaded keeps the unloaded root and counts all four blocks.
        PixelLightNetworkManager.PixelLightComponent half = component(strip.get(3));
        assertEquals(strip.get(0), half.rootPos());
        assertEquals(4, half.size());
        assertEquals(LIT, half.settings(host.serverLevel()));

        // After the reload the root block entity still holds LIT, so the settings were saved with
        // the chunk.
        host.serverLevel().loadChunk(0, 0);
        host.tick(2);
        assertEquals(strip.get(0), component(strip.get(3)).rootPos());
        assertEquals(LIT, this.<PixelLightBlockEntity>server(strip.get(0)).getSettings());
    }

    @Test
    void savedSettingsAreClampedOnLoad() {
        place(host, STRIP.get(0), "pixel_light");
        // The tag sets only the presence flag and two values that are out of range: 250 is clamped
        // to 100, -4 is raised to 1, and the missing speed falls back to the default.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("HasPixelSettings", true);
        tag.putInt("BrightnessPercent", 250);
        tag.putInt("TailLength", -4);
        PixelLightBlockEntity pixel = server(STRIP.get(0));
        pixel.loadWithComponents(tag, host.serverLevel().registryAccess());
        assertEquals(100, pixel.getSettings().brightnessPercent());
        assertEquals(1, pixel.getSettings().tailLength());
        assertEquals(PixelLightSettings.defaults().speedPercent(), pixel.getSettings().speedPercent());
    }

    @Test
    void controlIsRejectedForUnwiredStripsAnotherSpeakerOrClosedMenu() {
        wiredStrip();
        // This block sits at x = 6, away from the strip's end at x = 2, so it forms its own
        // component with no wire.
        BlockPos loose = new BlockPos(6, 64, -2);
        place(host, loose, "pixel_light");
        // A second speaker wired to the same strip, whose menu is not the open one.
        BlockPos other = new BlockPos(2, 64, 0);
        place(host, other, "stagebox_speaker");
        place(host, other.north(), "blue_speaker_wire");
        // Only SPEAKER's menu is open while these packets arrive.
        host.use(SPEAKER);
        host.tick();

        // Rejected because the target strip has no wire; the next packet is rejected because it
        // names the speaker whose menu is not open.
        StageBoxNetwork.sendToServer(new SpeakerPixelLightControlPacket(SPEAKER, loose, LIT));
        StageBoxNetwork.sendToServer(new SpeakerPixelLightControlPacket(other, STRIP.get(0), LIT));
        host.tick();
        assertFalse(component(loose).settings(host.serverLevel()).active());
        assertFalse(component(STRIP.get(0)).settings(host.serverLevel()).active());

        // Once the menu is closed, even a request that would otherwise be valid is dropped.
        host.closeScreen();
        StageBoxNetwork.sendToServer(new SpeakerPixelLightControlPacket(SPEAKER, STRIP.get(0), LIT));
        host.tick();
        assertFalse(component(STRIP.get(0)).settings(host.serverLevel()).active());

        // With the menu open again the same packet is accepted. Reading STRIP.get(2) shows that
        // the whole group took the settings.
        host.use(SPEAKER);
        StageBoxNetwork.sendToServer(new SpeakerPixelLightControlPacket(SPEAKER, STRIP.get(0), LIT));
        host.tick();
        assertEquals(LIT, component(STRIP.get(2)).settings(host.serverLevel()));
    }

    private void wiredStrip() {
        place(host, SPEAKER, "stagebox_speaker");
        place(host, SPEAKER.north(), "red_speaker_wire");
        STRIP.forEach(pos -> place(host, pos, "pixel_light"));
        host.tick();
    }

    /**
     * Looks up the server-side component that contains pos.
     */
    private PixelLightNetworkManager.PixelLightComponent component(BlockPos pos) {
        return PixelLightNetworkManager.findComponent(host.serverLevel(), pos);
    }

    /**
     * The caller chooses T through a type witness; the cast happens inside the support helper.
     */
    private <T extends net.minecraft.world.level.block.entity.BlockEntity> T server(BlockPos pos) {
        return com.example.stagebox.StageBoxTestSupport.server(host, pos);
    }

    private <T extends net.minecraft.world.level.block.entity.BlockEntity> T client(BlockPos pos) {
        return com.example.stagebox.StageBoxTestSupport.client(host, pos);
    }

    // Vertices the batch renderer's pixel cubes add in one frame.
    private int pixelVertices() {
        // Pixel cubes are expected in this render type on the block atlas.
        RenderType type = RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS);
        // Taking the difference leaves out any vertices already in the buffer before the frame.
        int before = host.minecraft().renderBuffers().bufferSource().vertexCount(type);
        host.renderFrame();
        return host.minecraft().renderBuffers().bufferSource().vertexCount(type) - before;
    }

    /**
     * Uses the speaker, opens the devices tab, picks the device kind and presses the default
     * device entry so that kind's editor opens. The final tick syncs the screen state.
     */
    private void openEditor(String kindKey) {
        host.use(SPEAKER);
        press(host, "gui.stagebox.tab_devices");
        press(host, kindKey);
        press(host, "gui.stagebox.manager.default_device_name");
        host.tick();
    }
}
