/*
 * Tests the laser and disco lights, LED screens and DJ controllers on the shared host, mostly by
 * clicking through the speaker screen's Devices and Music tabs and then reading block entities on
 * the client, the server or both. StageBoxTestSupport.press finds widgets by translation key,
 * while host.press picks device rows by visible label. Each test works in its own corner of the
 * world, and some tests check rendering through the vertex count of one drawn frame. The later
 * checks push out-of-range values and raw packets at the server and check what ends up stored.
 */
package com.example.stagebox.block;

import static com.example.stagebox.StageBoxTestSupport.client;
import static com.example.stagebox.StageBoxTestSupport.place;
import static com.example.stagebox.StageBoxTestSupport.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBoxTestSupport;
import com.example.stagebox.block.entity.DjControllerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.client.screen.StageLedScreenScreen;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLedScreenSettingsPacket;
import com.example.stagebox.speaker.StageBoxPlaybackState;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Jobs 8 (laser and disco lights), 9 (LED screens) and 10 (DJ controllers), and their rules. */
class StageLightTest extends StageBoxTestSupport {
    /**
     * Prefix of the translation keys for the device manager controls in the speaker screen.
     */
    private static final String MANAGER = "gui.stagebox.manager.";

    @Test
    void lightsFollowHubCommandsAndMusicAndDrawBeams() {
        // The laser at north(2) and the disco at north().west() both sit next to the one wire at
        // speaker.north().
        BlockPos speaker = new BlockPos(0, 64, 0);
        BlockPos laserPos = speaker.north(2);
        BlockPos discoPos = speaker.north().west();
        place(host, speaker, "stagebox_speaker");
        place(host, speaker.north(), "black_speaker_wire");
        place(host, laserPos, "stage_laser_light");
        place(host, discoPos, "disco_ball_light");
        host.use(speaker);
        press(host, "gui.stagebox.tab_devices");
        press(host, MANAGER + "type_disco");
        host.press("Disco 1");
        // Vertex count of a frame with the disco still dark, the baseline for the beam check
        // below.
        int dark = frameVertices(host);
        // Power, colour, effect and spread are each pressed once, and brightness slider 0.25 gives
        // 25 percent.
        press(host, MANAGER + "power_state");
        press(host, MANAGER + "color_value");
        press(host, MANAGER + "effect");
        press(host, "gui.stagebox.light_spread");
        host.slide(1, 0.25D); // brightness
        StageLightBlockEntity disco = client(host, discoPos);
        assertTrue(disco.isActive());
        // One press on colour moves it off the disco's default colour, and one press on effect
        // gives mode 1.
        assertNotEquals(StageLightBlockEntity.DISCO_DEFAULT_COLOR, disco.getColorRgb());
        assertEquals(1, disco.getEffectMode());
        assertTrue(disco.isDiscoWideSpread());
        assertEquals(25, disco.getBrightnessPercent());
        // A lit disco must add more than 100 vertices to the dark frame.
        assertTrue(frameVertices(host) > dark + 100, "the lit disco draws beams");

        press(host, MANAGER + "type_laser");
        host.press("Laser 1");
        // Sync alone leaves the laser dark while the speaker is stopped; after one tick each, Play
        // lights it (on the server too), Stop darkens it and Play lights it again.
        press(host, MANAGER + "sync_state");
        StageLightBlockEntity laser = client(host, laserPos);
        assertTrue(laser.isSyncWithSpeaker());
        assertFalse(laser.isActive());
        press(host, "gui.stagebox.tab_music");
        press(host, "gui.stagebox.play");
        host.tick();
        assertTrue(laser.isActive(), "a synced light plays with the music");
        assertTrue(((StageLightBlockEntity) server(host, laserPos)).isActive());
        press(host, "gui.stagebox.stop");
        host.tick();
        assertFalse(laser.isActive());
        press(host, "gui.stagebox.play");
        host.tick();
        assertTrue(laser.isActive());
        host.closeScreen();
        host.breakBlock(speaker.north()); // the wire: the synced laser loses its speaker
        host.tick();
        assertFalse(laser.isActive(), "a synced light without its speaker goes dark");
        // The disco was powered directly rather than synced, so it stays lit without the speaker.
        assertTrue(disco.isActive());
    }

    /**
     * Reads the LED block entity from the client or the server level, depending on the flag.
     */
    private static StageLedScreenBlockEntity led(BlockPos pos, boolean clientSide) {
        return clientSide ? client(host, pos) : server(host, pos);
    }

    @Test
    void ledModulesFormOneScreenEditedFromItsScreenAndTheSpeaker() {
        BlockPos speaker = new BlockPos(24, 64, 0);
        // Three modules run west from the speaker, with the second wire behind the first module;
        // both sides must agree the group is three blocks wide with modules[0] as its root.
        BlockPos[] modules = {speaker.west(), speaker.west(2), speaker.west(3)};
        place(host, speaker, "stagebox_speaker");
        place(host, speaker.north(), "black_speaker_wire");
        place(host, speaker.west().north(), "black_speaker_wire"); // behind the first module
        for (BlockPos module : modules) {
            place(host, module, "stage_led_screen");
        }
        for (boolean clientSide : new boolean[] {false, true}) {
            var info = led(modules[2], clientSide).getCachedGroupInfo();
            assertEquals(modules[0], info.rootPos());
            assertEquals(3, info.widthBlocks());
        }
        // Vertex count before any text is set, the baseline for the letter check.
        int blank = frameVertices(host);

        // Using the last module opens the LED screen for the whole group, and text typed into its
        // first field and applied reaches all three modules on the client.
        host.use(modules[2]);
        assertTrue(host.screen() instanceof StageLedScreenScreen);
        host.type(0, "HELLO");
        press(host, "gui.stagebox.led_apply");
        host.closeScreen();
        for (BlockPos module : modules) {
            assertEquals("HELLO", led(module, true).getDisplayText());
        }
        // HELLO must add at least 20 vertices, four for each of the five letters.
        assertTrue(frameVertices(host) >= blank + 20, "the root draws the five letters");

        // The speaker's device tab lists the LED group and its first visible edit box shows the
        // current text; applying WORLD there updates every module on both sides.
        host.use(speaker);
        press(host, "gui.stagebox.tab_devices");
        press(host, MANAGER + "type_led_screen");
        host.press("LED screen 1");
        EditBox text = host.widgets().stream().filter(w -> w instanceof EditBox && w.visible)
                .map(w -> (EditBox) w).findFirst().orElseThrow();
        assertEquals("HELLO", text.getValue(), "the speaker screen lists the group's settings");
        host.type(0, "WORLD");
        press(host, "gui.stagebox.led_apply");
        for (BlockPos module : modules) {
            assertEquals("WORLD", led(module, false).getDisplayText());
            assertEquals("WORLD", led(module, true).getDisplayText());
        }
        host.closeScreen();
    }

    @Test
    void ledGroupsSplitOnBreakAndNewModulesAndPacketsFollowTheRules() {
        // Three modules in a row from (0, 64, 24) westward; a fourth placed above a with an east
        // facing must not join, so the group keeps three modules.
        BlockPos a = new BlockPos(0, 64, 24);
        BlockPos b = a.west();
        BlockPos c = a.west(2);
        for (BlockPos module : new BlockPos[] {a, b, c}) {
            place(host, module, "stage_led_screen");
        }
        host.place(a.above(), host.item("stagebox:stage_led_screen"), Direction.UP, Direction.EAST);
        host.tick();
        StageLedScreenBlockEntity root = server(host, a);
        assertEquals(3, root.getCachedGroupInfo().modules().size(), "another facing stays apart");
        // The text is a section sign and c, then 200 lines of x, then 100 y; the expected value
        // drops the section sign and the line breaks and cuts the result to 256 characters: 1 +
        // 200 + 55.
        String longText = "\u00A7c" + "x\n".repeat(200) + "y".repeat(100);
        // The other values are out of range too and, read in the order the assertion lists them,
        // end up as colour 0x7FABCDEF to its low 24 bits 0xABCDEF, mode 99 to 11, speed 0 to 1,
        // brightness 300 to 100 and text scale 10 to 50.
        StageLedScreenBlockEntity.applySettingsForGroup(root, longText, 0x7FABCDEF, 99, 0, 300, 10, true);
        // settle lets the change reach the client before module c, two blocks from the root, is
        // read.
        host.settle();
        StageLedScreenBlockEntity far = client(host, c);
        assertEquals("c" + "x".repeat(200) + "y".repeat(55), far.getDisplayText());
        assertEquals(List.of(0xABCDEF, 11, 1, 100, 50), List.of(far.getColorRgb(), far.getMode(),
                far.getSpeedPercent(), far.getBrightnessPercent(), far.getTextScalePercent()));

        // Breaking the middle module splits the row into two one-module groups on both sides.
        host.breakBlock(b);
        for (boolean clientSide : new boolean[] {false, true}) {
            assertEquals(List.of(a), led(a, clientSide).getCachedGroupInfo().modules());
            assertEquals(List.of(c), led(c, clientSide).getCachedGroupInfo().modules());
        }
        place(host, c.below(), "stage_led_screen"); // joins c and, being lowest, becomes the group's root
        assertEquals(c.below(), led(c, true).getCachedGroupInfo().rootPos());
        assertEquals(far.getDisplayText(), led(c.below(), true).getDisplayText(), "a new root keeps the settings");

        StageBoxNetwork.sendToServer(new StageLedScreenSettingsPacket(a, "nope", 0, 2, 45, 100, 100, true));
        host.settle();
        assertEquals(far.getDisplayText(), led(a, false).getDisplayText(), "no LED menu open: ignored");

        // The setters store brightness 500 as 200, speed 0 as 1, beam size -5 as 0, beam range 9
        // as 32, effect 7 as 2 and colour 0x2000000 as MAX_COLOR_VALUE; each is passed null as its
        // second argument.
        place(host, a.north(4), "stage_laser_light");
        StageLightBlockEntity light = server(host, a.north(4));
        light.setBrightnessPercent(500, null);
        light.setSpeedPercent(0, null);
        light.setBeamSizePercent(-5, null);
        light.setBeamRangeBlocks(9, null);
        light.setEffectMode(7, null);
        light.setColorRgb(0x2000000, null);
        assertEquals(List.of(200, 1, 0, 32, 2, StageLightBlockEntity.MAX_COLOR_VALUE), List.of(
                light.getBrightnessPercent(), light.getSpeedPercent(), light.getBeamSizePercent(),
                light.getBeamRangeBlocks(), light.getEffectMode(), light.getColorRgb()));
    }

    /**
     * True when the position holds a DJ controller wing block in the chosen side's level.
     */
    private static boolean isPart(boolean clientSide, BlockPos pos) {
        return (clientSide ? host.clientLevel() : host.serverLevel()).getBlockState(pos)
                .is(host.block("stagebox:dj_controller_part"));
    }

    @Test
    void djControllerWithWingsFollowsPlaybackAndOpensTheSpeakerScreen() {
        BlockPos speaker = new BlockPos(24, 64, 24);
        // The controller sits above the second wire and must get a wing block east and west on
        // both sides.
        BlockPos dj = speaker.north(2).above(); // its bottom wire is speaker.north(2)
        place(host, speaker, "stagebox_speaker");
        place(host, speaker.north(), "black_speaker_wire");
        place(host, speaker.north(2), "black_speaker_wire");
        place(host, dj, "dj_controller_red");
        for (boolean clientSide : new boolean[] {false, true}) {
            assertTrue(isPart(clientSide, dj.east()) && isPart(clientSide, dj.west()), "wings on both sides");
        }

        // Using it opens the speaker menu in DJ context for the wired speaker's position; Play and
        // ten ticks make the server controller report playing and the client run its ON_LOOP
        // phase.
        host.use(dj);
        StageBoxSpeakerMenu menu = (StageBoxSpeakerMenu) host.clientMenu();
        assertTrue(menu.isDjControllerContext());
        assertEquals(speaker, menu.getBlockPos());
        press(host, "gui.stagebox.play");
        host.tick(10);
        DjControllerBlockEntity onClient = client(host, dj);
        assertTrue(((DjControllerBlockEntity) server(host, dj)).isNetworkPlaying());
        assertTrue(host.clientLevel().getBlockState(dj).getValue(DjControllerBlock.ACTIVE));
        assertEquals(DjControllerBlockEntity.DjControllerAnimationPhase.ON_LOOP, onClient.getAnimationPhase());

        press(host, "gui.stagebox.tab_devices");
        press(host, "gui.stagebox.dj_controllers");
        // The device tab's DJ list must show a visible row ending with the entry label for
        // controller 1.
        String row = Component.translatable("gui.stagebox.dj_controller_entry", 1).getString();
        assertTrue(host.widgets().stream().anyMatch(w -> w.visible && w.getMessage().getString().endsWith(row)));
        press(host, "gui.stagebox.tab_music");
        // Stop and three ticks bring the client controller back to not playing and the OFF phase.
        press(host, "gui.stagebox.stop");
        host.tick(3);
        assertFalse(onClient.isNetworkPlaying());
        assertEquals(DjControllerBlockEntity.DjControllerAnimationPhase.OFF, onClient.getAnimationPhase());
        host.closeScreen();
    }

    @Test
    void djWingsNeedRoomAndGoWithTheController() {
        BlockPos dj = new BlockPos(-24, 64, 24);
        // A wire east of the spot takes the room the east wing needs, so placing the controller
        // there leaves air.
        place(host, dj.east(), "black_speaker_wire");
        place(host, dj, "dj_controller");
        assertTrue(host.serverLevel().getBlockState(dj).isAir(), "no room for a wing");
        host.breakBlock(dj.east());

        // With the wire gone the controller places, and using it with no speaker still opens the
        // speaker menu with no connected speaker, stopped playback and volume 100.
        place(host, dj, "dj_controller");
        host.use(dj); // no speaker on its network: the screen still opens in DJ context
        StageBoxSpeakerMenu menu = (StageBoxSpeakerMenu) host.clientMenu();
        assertFalse(menu.hasConnectedSpeaker());
        assertEquals(StageBoxPlaybackState.STOPPED, menu.getPlaybackState());
        assertEquals(100, menu.getVolumePercent());
        host.closeScreen();
        // Breaking the main block removes both wings on both sides, and breaking one wing of a new
        // controller removes the controller and the other wing.
        host.breakBlock(dj);
        for (boolean clientSide : new boolean[] {false, true}) {
            assertFalse(isPart(clientSide, dj.east()) || isPart(clientSide, dj.west()), "wings go with the main block");
        }
        place(host, dj, "dj_controller_white");
        host.breakBlock(dj.east());
        for (boolean clientSide : new boolean[] {false, true}) {
            Level level = clientSide ? host.clientLevel() : host.serverLevel();
            assertTrue(level.getBlockState(dj).isAir() && level.getBlockState(dj.west()).isAir(),
                    "breaking a wing takes the controller and the other wing");
        }
    }
}
