package com.example.stagebox.smoke;

import static com.example.stagebox.StageBoxTestSupport.place;
import static com.example.stagebox.StageBoxTestSupport.press;
import static com.example.stagebox.StageBoxTestSupport.slide;
import static com.example.stagebox.StageBoxTestSupport.startHost;
import static com.example.stagebox.StageBoxTestSupport.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBoxTestSupport;
import com.example.stagebox.block.SmokeMachineBlock;
import com.example.stagebox.block.SparkFountainBlock;
import com.example.stagebox.block.entity.SmokeMachineBlockEntity;
import com.example.stagebox.block.entity.SparkFountainBlockEntity;
import com.example.stagebox.client.particle.StageBoxSmokeParticle;
import com.example.stagebox.client.particle.StageBoxSparkParticle;
import com.example.stagebox.network.SpeakerSmokeMachineControlPacket;
import com.example.stagebox.network.SpeakerSparkFountainControlPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.spark.SparkFountainColor;
import com.example.stagebox.spark.SparkFountainMode;
import com.example.stagebox.spark.SparkFountainSettings;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

class SmokeAndSparkTest {
    // Speaker faces south; a wire runs along z = -1 from x = -1 to 2 behind it. Both machines face south with
    // their back on that wire: the smoke machine left of the speaker, the spark fountain right of its part.
    private static final BlockPos SPEAKER = new BlockPos(0, 64, 0);
    /**
     * Its back is at (-1, 64, -1), the west end of the wire.
     */
    private static final BlockPos SMOKE = new BlockPos(-1, 64, 0);
    /**
     * Its back is at (2, 64, -1), the east end of the wire, next to the wire behind the speaker's
     * part at x = 1.
     */
    private static final BlockPos SPARK = new BlockPos(2, 64, 0);

    @TempDir
    Path dir;
    private StandInHost host;

    @BeforeEach
    void start() {
        host = startHost(dir);
        place(host, SPEAKER, "stagebox_speaker");
        // One wire block for each x from -1 to 2 along z = -1, four in all.
        for (int x = -1; x <= 2; x++) {
            place(host, new BlockPos(x, 64, -1), "red_speaker_wire");
        }
        place(host, SMOKE, "smoke_machine");
        place(host, SPARK, "spark_fountain");
        host.tick();
    }

    @AfterEach
    void stop() {
        host.unload();
    }

    @Test
    void smokeEditorSetsMachineAndClientEmitsSmokeWhileActive() {
        openEditor("gui.stagebox.manager.type_smoke");
        // One press moves the mode one step from its default.
        press(host, "gui.stagebox.smoke_mode"); // CONTINUOUS -> PULSE
        slide(host, "gui.stagebox.smoke_density", 1.0);
        slide(host, "gui.stagebox.smoke_output_speed", 0.0);
        slide(host, "gui.stagebox.smoke_spread", 1.0);
        slide(host, "gui.stagebox.smoke_rise", 0.0);
        slide(host, "gui.stagebox.smoke_lifetime", 1.0);
        slide(host, "gui.stagebox.smoke_frequency", 1.0);
        press(host, "gui.stagebox.smoke_apply");
        host.tick(3);
        // Power has not been pressed yet, so the first flag stays false. The remaining numbers are
        // the slider ends set above.
        SmokeMachineSettings expected = new SmokeMachineSettings(false, false, SmokeMachineMode.PULSE.ordinal(),
                200, 10, 200, 0, 300, 200);
        assertEquals(expected, smoke(true).getSettings());
        assertEquals(expected, smoke(false).getSettings());
        // Settings that are applied but not powered produce no smoke.
        assertTrue(particles(StageBoxSmokeParticle.class).isEmpty());

        // This is the only change from the applied settings, so the expected value differs only in
        // its active flag.
        press(host, "gui.stagebox.smoke_power_off"); // the power toggle sends at once
        host.tick(3);
        assertEquals(expected.withActive(true), smoke(true).getSettings());
        assertEquals(expected.withActive(true), smoke(false).getSettings());
        // The client block state follows the active settings too.
        assertTrue(host.clientLevel().getBlockState(SMOKE).getValue(SmokeMachineBlock.ACTIVE));
        List<Particle> puffs = particles(StageBoxSmokeParticle.class);
        assertFalse(puffs.isEmpty());
        // Every puff is checked on its own; all lifetimes must fall between 240 and 360 ticks.
        puffs.forEach(p -> assertTrue(p.getLifetime() >= 240 && p.getLifetime() <= 360, "lifetime " + p.getLifetime()));
    }

    @Test
    void sparkEditorSetsFountainAndClientEmitsSparksWhileActive() {
        openEditor("gui.stagebox.manager.type_spark");
        press(host, "gui.stagebox.spark_mode"); // FOUNTAIN -> BURST
        press(host, "gui.stagebox.spark_color"); // GOLD -> WHITE
        slide(host, "gui.stagebox.spark_height", 1.0);
        slide(host, "gui.stagebox.spark_width", 0.0);
        slide(host, "gui.stagebox.spark_intensity", 1.0);
        slide(host, "gui.stagebox.spark_density", 1.0);
        slide(host, "gui.stagebox.spark_duration", 0.0);
        slide(host, "gui.stagebox.spark_frequency", 0.0);
        // The sparkle slider is reached by scrolling the editor column down one step over the mode
        // button and then scrolling back up before pressing power.
        AbstractWidget column = widget(host, "gui.stagebox.spark_mode");
        host.screen().mouseScrolled(column.getX() + 4, column.getY() + 4, 0, -1);
        slide(host, "gui.stagebox.spark_sparkle", 1.0);
        host.screen().mouseScrolled(column.getX() + 4, column.getY() + 4, 0, 1);
        press(host, "gui.stagebox.spark_power_off"); // sends the whole edit at once
        host.tick(3);

        // Power was pressed, so the first flag is true, and the colour is stored as the enum
        // ordinal.
        SparkFountainSettings expected = new SparkFountainSettings(true, false, SparkFountainMode.BURST.ordinal(),
                20, 25, 200, 1000, 5, 10, 200, SparkFountainColor.WHITE.ordinal());
        assertEquals(expected, spark(true).getSettings());
        assertEquals(expected, spark(false).getSettings());
        assertTrue(host.clientLevel().getBlockState(SPARK).getValue(SparkFountainBlock.ACTIVE));
        List<Particle> sparks = particles(StageBoxSparkParticle.class);
        assertFalse(sparks.isEmpty());
        // Every spark's lifetime must fall between 4 and 6 ticks.
        sparks.forEach(p -> assertTrue(p.getLifetime() >= 4 && p.getLifetime() <= 6, "lifetime " + p.getLifetime()));
    }

    @Test
    void syncedMachineSwitchesOffWhenItsSpeakerLeavesItsNetwork() {
        openEditor("gui.stagebox.manager.type_smoke");
        // Each machine is switched into sync mode and applied. The spark editor opens from the
        // same devices tab, through its kind button and the default device entry.
        press(host, "gui.stagebox.smoke_sync_off");
        press(host, "gui.stagebox.smoke_apply");
        press(host, "gui.stagebox.manager.type_spark");
        press(host, "gui.stagebox.manager.default_device_name");
        host.tick();
        press(host, "gui.stagebox.spark_sync_off");
        press(host, "gui.stagebox.spark_apply");
        press(host, "gui.stagebox.tab_music");
        // Starting music on the speaker powers both synced machines, which the next asserts
        // confirm.
        press(host, "gui.stagebox.play");
        host.tick(3);
        assertTrue(smoke(true).getSettings().active());
        assertTrue(spark(true).getSettings().active());

        // Cutting the wire behind the speaker's main block leaves only the smoke machine without a speaker.
        host.breakBlock(new BlockPos(0, 64, -1));
        host.tick(2);
        assertFalse(smoke(true).getSettings().active());
        assertFalse(host.clientLevel().getBlockState(SMOKE).getValue(SmokeMachineBlock.ACTIVE));
        assertTrue(spark(true).getSettings().active());

        // Removing x = 1 cuts the spark fountain off as well; the client copy shows the switch-off
        // arrived there.
        host.breakBlock(new BlockPos(1, 64, -1));
        host.tick(2);
        assertFalse(spark(false).getSettings().active());
    }

    @Test
    void onlyAWireBehindTheMachineConnectsIt() {
        // Side on to the wire, and front to the wire: neither counts.
        BlockPos sideOn = new BlockPos(3, 64, -1);
        // Facing south, its front points at the wire at (0, 64, -1) and its back at empty ground.
        BlockPos facingWire = new BlockPos(0, 64, -2);
        place(host, sideOn, "smoke_machine");
        place(host, facingWire, "spark_fountain");
        // The menu is open, so any packet that gets rejected here is rejected for its wiring
        // alone.
        host.use(SPEAKER);
        SmokeMachineSettings smokeOn = SmokeMachineSettings.defaults().withActive(true);
        SparkFountainSettings sparkOn = SparkFountainSettings.defaults().withActive(true);
        StageBoxNetwork.sendToServer(new SpeakerSmokeMachineControlPacket(SPEAKER, sideOn, smokeOn));
        StageBoxNetwork.sendToServer(new SpeakerSparkFountainControlPacket(SPEAKER, facingWire, sparkOn));
        // These two packets target the properly wired machines and must succeed, which shows that
        // the two failures above come from the wire side.
        StageBoxNetwork.sendToServer(new SpeakerSmokeMachineControlPacket(SPEAKER, SMOKE, smokeOn));
        StageBoxNetwork.sendToServer(new SpeakerSparkFountainControlPacket(SPEAKER, SPARK, sparkOn));
        host.tick();
        assertFalse(this.<SmokeMachineBlockEntity>server(sideOn).getSettings().active());
        assertFalse(this.<SparkFountainBlockEntity>server(facingWire).getSettings().active());
        assertTrue(smoke(true).getSettings().active());
        assertTrue(spark(true).getSettings().active());
    }

    @Test
    void settingsSurviveAChunkReload() {
        // Non-default values for both machines, so a reload that fell back to defaults would fail
        // the equality checks.
        SmokeMachineSettings smoke = new SmokeMachineSettings(true, false, 1, 40, 150, 20, 110, 90, 60);
        SparkFountainSettings spark = new SparkFountainSettings(false, true, 1, 12, 60, 140, 700, 44, 30, 80,
                SparkFountainColor.RAINBOW.ordinal());
        // Each machine is given SPEAKER as its controller, which is read back after the reload.
        smoke(true).applySettings(smoke, SPEAKER, false);
        spark(true).applySettings(spark, SPEAKER, false);
        // Chunk -1 holds x = -1 (the smoke machine) and chunk 0 holds x = 2 (the spark fountain);
        // each is unloaded and loaded again straight away.
        for (int cx = -1; cx <= 0; cx++) {
            host.serverLevel().unloadChunk(cx, 0);
            host.serverLevel().loadChunk(cx, 0);
        }
        host.tick();
        assertEquals(smoke, smoke(true).getSettings());
        assertEquals(smoke, smoke(false).getSettings());
        assertEquals(spark, spark(true).getSettings());
        // The controller position survives the reload along with the settings.
        assertEquals(SPEAKER, spark(true).getSyncControllerPos());
    }

    /**
     * Picks the server or client copy of the smoke machine's block entity.
     */
    private SmokeMachineBlockEntity smoke(boolean server) {
        return server ? server(SMOKE) : StageBoxTestSupport.client(host, SMOKE);
    }

    private SparkFountainBlockEntity spark(boolean server) {
        return server ? server(SPARK) : StageBoxTestSupport.client(host, SPARK);
    }

    private <T extends net.minecraft.world.level.block.entity.BlockEntity> T server(BlockPos pos) {
        return StageBoxTestSupport.server(host, pos);
    }

    /**
     * Keeps only the host's live particles of the given class or its subclasses.
     */
    private List<Particle> particles(Class<? extends Particle> type) {
        return host.minecraft().particleEngine.standinParticles().stream().filter(type::isInstance).toList();
    }

    /**
     * Opens the speaker screen, goes to the devices tab and opens the editor for the chosen device
     * kind, then ticks so the screen syncs.
     */
    private void openEditor(String kindKey) {
        host.use(SPEAKER);
        press(host, "gui.stagebox.tab_devices");
        press(host, kindKey);
        press(host, "gui.stagebox.manager.default_device_name");
        host.tick();
    }
}
