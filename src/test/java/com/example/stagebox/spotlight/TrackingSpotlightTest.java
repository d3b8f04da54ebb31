/*
 * Tests the tracking spotlight from both sides: a speaker with a wire directly north of it and a
 * spotlight touching that wire, so the speaker can control the spotlight. Each test starts a fresh
 * host saved in a temp directory, places the three blocks and ticks once. Tests either drive the
 * speaker menu through translation keys or apply settings straight to the server block entity.
 * After ticking, they compare the server and client block entities, the block's ACTIVE property,
 * the head's render angles, the light and tint on the player, and the number of vertices drawn in
 * a frame.
 */
package com.example.stagebox.spotlight;

import static com.example.stagebox.StageBoxTestSupport.frameVertices;
import static com.example.stagebox.StageBoxTestSupport.place;
import static com.example.stagebox.StageBoxTestSupport.press;
import static com.example.stagebox.StageBoxTestSupport.slide;
import static com.example.stagebox.StageBoxTestSupport.startHost;
import static com.example.stagebox.StageBoxTestSupport.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.block.TrackingSpotlightBlock;
import com.example.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.example.stagebox.client.renderer.TrackingSpotlightClientLighting;
import com.example.stagebox.network.SpeakerTrackingSpotlightControlPacket;
import com.example.stagebox.network.StageBoxNetwork;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

class TrackingSpotlightTest {
    // Speaker faces south with its wire north of it; the spotlight (facing south) touches that wire.
    private static final BlockPos SPEAKER = new BlockPos(0, 64, 0);
    private static final BlockPos SPOT = new BlockPos(0, 64, -2);
    // Four blocks east of the head's pivot (0.5, 64.5, -1.5), and fourteen blocks south of it.
    private static final Vec3 NEAR = new Vec3(4.5, 64, -1.5);
    /**
     * Distance from the pivot to FAR is about 14.01 (sqrt(0.25 + 196)), which lies outside a range
     * of 8 but inside 16; NEAR is about 4.03 away.
     */
    private static final Vec3 FAR = new Vec3(0.5, 64, 12.5);

    @TempDir
    Path dir;
    private StandInHost host;

    @BeforeEach
    void start() {
        // A new host per test means no block, setting or player position carries over between
        // tests.
        host = startHost(dir);
        place(host, SPEAKER, "stagebox_speaker");
        place(host, SPEAKER.north(), "red_speaker_wire");
        place(host, SPOT, "tracking_spotlight");
        // The tick runs the host over the placed blocks before any test reads or uses them.
        host.tick();
    }

    @AfterEach
    void stop() {
        // Without unloading, the next test's startHost would share a directory-backed world with
        // this one.
        host.unload();
    }

    @Test
    void editorSetsSpotlightThatAimsAtChosenPlayerDrawsBeamAndLightsThem() {
        // This is the vertex count while the spotlight is still off, the baseline for the beam
        // check further down.
        int darkFrame = frameVertices(host);
        host.use(SPEAKER);
        press(host, "gui.stagebox.tab_devices");
        press(host, "gui.stagebox.manager.type_spotlight");
        press(host, "gui.stagebox.manager.default_device_name");
        // The button shows the current state, so pressing its off label turns power on, which is
        // the first true in the expected settings.
        press(host, "gui.stagebox.tracking_spotlight_power_off");
        press(host, "gui.stagebox.tracking_spotlight_mode_short"); // FIXED -> SELECTED_PLAYER
        press(host, "gui.stagebox.tracking_spotlight_target"); // none -> the only player
        press(host, "gui.stagebox.tracking_spotlight_color"); // white -> red
        // Slider positions 0.0 and 1.0 select the ends of each range; the expected settings hold
        // 8, 300, 200, 200, 8, -180 and 90 in the same order these controls are set.
        slide(host, "gui.stagebox.tracking_spotlight_tracking_range_short", 0.0);
        slide(host, "gui.stagebox.tracking_spotlight_rotation_speed_short", 1.0);
        slide(host, "gui.stagebox.tracking_spotlight_brightness_short", 1.0);
        slide(host, "gui.stagebox.tracking_spotlight_beam_size_short", 1.0);
        slide(host, "gui.stagebox.tracking_spotlight_beam_range", 0.0);
        // The sync button serves only as a point inside the settings column; three scroll steps of
        // -1 there move the column down before the pan and tilt sliders are set.
        AbstractWidget column = widget(host, "gui.stagebox.tracking_spotlight_sync_off");
        for (int i = 0; i < 3; i++) {
            host.screen().mouseScrolled(column.getX() + 4, column.getY() + 4, 0, -1);
        }
        slide(host, "gui.stagebox.tracking_spotlight_pan", 0.0);
        slide(host, "gui.stagebox.tracking_spotlight_tilt", 1.0);
        press(host, "gui.stagebox.tracking_spotlight_apply");
        host.closeScreen();
        host.movePlayer(NEAR, 0, 0);
        // Twelve ticks let the settings reach the client and let the head turn toward NEAR before
        // anything is checked.
        host.tick(12);

        // The mode is stored as its ordinal, and the target name is taken from the server player.
        TrackingSpotlightSettings expected = new TrackingSpotlightSettings(true, false,
                TrackingSpotlightMode.SELECTED_PLAYER.ordinal(), host.serverPlayer().getUUID(),
                host.serverPlayer().getName().getString(), 8, 300, 0xFF4141, 200, 200, 8, -180, 90);
        assertEquals(expected, server().getSettings());
        TrackingSpotlightBlockEntity client = client();
        // Equal server and client settings show that the applied edit was synced to the client.
        assertEquals(expected, client.getSettings());
        assertTrue(host.clientLevel().getBlockState(SPOT).getValue(TrackingSpotlightBlock.ACTIVE));
        assertEquals(host.localPlayer().getUUID(), client.getResolvedTargetUuid());
        // NEAR lies straight east of the pivot (+4 on x), which gives a pan of -90 within one
        // degree.
        assertEquals(-90.0F, client.getRenderPan(1.0F), 1.0F);
        // A drop of 0.4 over the 4 horizontal blocks gives atan2(-0.4, 4.0), about -5.7 degrees.
        assertEquals(Math.toDegrees(Math.atan2(-0.4, 4.0)), client.getRenderTilt(1.0F), 1.0F);
        // The input light packs block light 0 with sky light 15, so a block value of 15 can only
        // come from the spotlight.
        assertEquals(15, LightTexture.block(
                TrackingSpotlightClientLighting.adjustPackedLight(host.localPlayer(), 0.0F, LightTexture.pack(0, 15))));
        int tint = TrackingSpotlightClientLighting.getEntityHighlightColor(host.localPlayer(), 0.0F);
        // Each channel of red 0xFF4141 is scaled by 0.45 and rounded: 255 gives 115 (0x73) and 65
        // gives 29 (0x1D), so the expected tint is 0x731D1D once the alpha bits are masked off.
        assertEquals(Math.round(0xFF * 0.45F) << 16 | Math.round(0x41 * 0.45F) << 8 | Math.round(0x41 * 0.45F),
                tint & 0xFFFFFF);
        assertTrue(frameVertices(host) > darkFrame);

        // Out of tracking range the head goes back to its home angles.
        host.movePlayer(FAR, 0, 0);
        host.tick(12);
        assertNull(client.getResolvedTargetUuid());
        // Adding 180 and wrapping accepts a pan of either -180 or 180, the home pan.
        assertEquals(0.0F, Mth.wrapDegrees(client.getRenderPan(1.0F) + 180.0F), 1.0F);
        assertEquals(90.0F, client.getRenderTilt(1.0F), 1.0F);
    }

    @Test
    void targetNeedsPowerAMatchingModeAndRange() {
        UUID player = host.serverPlayer().getUUID();
        assertEquals(player, targetAfter(settings(true, TrackingSpotlightMode.SELECTED_PLAYER, player, 8), NEAR));
        assertNull(targetAfter(settings(true, TrackingSpotlightMode.SELECTED_PLAYER, player, 8), FAR));
        // A random UUID matches no player, even with a range of 64.
        assertNull(targetAfter(settings(true, TrackingSpotlightMode.SELECTED_PLAYER, UUID.randomUUID(), 64), NEAR));
        // NEAREST_PLAYER with range 16 still reaches FAR, about 14 blocks away.
        assertEquals(player, targetAfter(settings(true, TrackingSpotlightMode.NEAREST_PLAYER, null, 16), FAR));
        // FIXED mode ignores the stored target UUID.
        assertNull(targetAfter(settings(true, TrackingSpotlightMode.FIXED, player, 64), NEAR));
        assertNull(targetAfter(settings(false, TrackingSpotlightMode.NEAREST_PLAYER, null, 64), NEAR));
    }

    @Test
    void beamStopsAtASolidBlockWhereItDrawsASpot() {
        targetAfter(settings(true, TrackingSpotlightMode.NEAREST_PLAYER, null, 16), NEAR);
        // These extra ticks let the head turn toward the player before the free beam is measured.
        host.tick(10);
        assertTrue(lightOnPlayer() > 0);
        int freeBeam = frameVertices(host);
        // The block at (2, 64, -2) lies on the line from the pivot to NEAR: near x = 2 the beam is
        // about y 64.3, z -1.5, inside that block.
        place(host, SPOT.east(2), "pixel_light");
        host.movePlayer(NEAR, 0, 0);
        host.tick(2);
        assertEquals(0, lightOnPlayer());
        // A higher count than the free beam comes from the spot drawn where the beam hits the
        // block.
        assertTrue(frameVertices(host) > freeBeam);
    }

    @Test
    void syncedSpotlightFollowsSpeakerGoesOffWhenCutOffAndThenRejectsControl() {
        host.use(SPEAKER);
        press(host, "gui.stagebox.tab_devices");
        press(host, "gui.stagebox.manager.type_spotlight");
        press(host, "gui.stagebox.manager.default_device_name");
        // Pressing the off label turns sync on, so the spotlight follows the speaker's playback.
        press(host, "gui.stagebox.tracking_spotlight_sync_off");
        press(host, "gui.stagebox.tracking_spotlight_apply");
        press(host, "gui.stagebox.tab_music");
        press(host, "gui.stagebox.play");
        host.tick(3);
        assertTrue(server().getSettings().active());
        assertTrue(host.clientLevel().getBlockState(SPOT).getValue(TrackingSpotlightBlock.ACTIVE));

        // Breaking the wire north of the speaker removes the link between speaker and spotlight.
        host.breakBlock(SPEAKER.north());
        host.tick(2);
        assertFalse(server().getSettings().active());
        assertFalse(host.clientLevel().getBlockState(SPOT).getValue(TrackingSpotlightBlock.ACTIVE));

        // With the menu still open, the control packet is sent the same way the menu would send
        // it.
        assertTrue(host.screen() != null, "the speaker menu is still open");
        StageBoxNetwork.sendToServer(new SpeakerTrackingSpotlightControlPacket(SPEAKER, SPOT,
                settings(true, TrackingSpotlightMode.NEAREST_PLAYER, null, 64)));
        host.tick();
        // The spotlight stays off although the packet asks for active true.
        assertFalse(server().getSettings().active());
    }

    @Test
    void settingsSurviveAChunkReload() {
        TrackingSpotlightSettings chosen = new TrackingSpotlightSettings(false, true, 1, UUID.randomUUID(), "Alex",
                40, 150, 0x42D9FF, 120, 80, 64, -30, 10);
        // SPEAKER is stored as the sync controller, which the reload check compares.
        server().applySettings(chosen, SPEAKER, false);
        // SPOT at z -2 lies in chunk (0, -1), since -2 >> 4 is -1.
        host.serverLevel().unloadChunk(0, -1);
        host.serverLevel().loadChunk(0, -1);
        host.tick();
        assertEquals(chosen, server().getSettings());
        assertEquals(SPEAKER, server().getSyncControllerPos());
        assertEquals(chosen, client().getSettings());
    }

    private static TrackingSpotlightSettings settings(boolean active, TrackingSpotlightMode mode, UUID target, int range) {
        // Sync is off, the name is empty, the colour is white, and the tilt is 45.
        return new TrackingSpotlightSettings(active, false, mode.ordinal(), target, "", range, 300, 0xFFFFFF, 100,
                100, 32, 0, 45);
    }

    private UUID targetAfter(TrackingSpotlightSettings settings, Vec3 player) {
        host.movePlayer(player, 0, 0);
        server().applySettings(settings, SPEAKER, false);
        host.tick();
        // The target is read on the server, after one tick at the new position.
        return server().getResolvedTargetUuid();
    }

    private int lightOnPlayer() {
        return LightTexture.block(
                TrackingSpotlightClientLighting.adjustPackedLight(host.localPlayer(), 0.0F, LightTexture.pack(0, 15)));
    }

    private TrackingSpotlightBlockEntity server() {
        return com.example.stagebox.StageBoxTestSupport.server(host, SPOT);
    }

    private TrackingSpotlightBlockEntity client() {
        return com.example.stagebox.StageBoxTestSupport.client(host, SPOT);
    }
}
