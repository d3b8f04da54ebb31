/*
 * Drives the device pages of the speaker screen through the shared test host and checks the
 * server's rules for each device request. Every rig is a speaker with a wire behind it and a laser
 * on that wire. The screen is worked by pressing buttons, typing into fields and rendering frames.
 * Requests sent directly go through StageBoxNetwork and are settled before results are read from
 * the server's device data and the block entities on both sides. The last test sends bad requests
 * one at a time and checks that each leaves names, groups and light settings unchanged, and that
 * the server acts only for the speaker whose menu is open.
 */
package com.example.stagebox.network;

import static com.example.stagebox.StageBoxTestSupport.client;
import static com.example.stagebox.StageBoxTestSupport.place;
import static com.example.stagebox.StageBoxTestSupport.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBoxTestSupport;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.device.StageBoxDeviceControl.Command;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.device.StageBoxDeviceId.Kind;
import com.example.stagebox.network.StageBoxDevicePackets.Action;
import com.example.stagebox.network.StageBoxDevicePackets.Request;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** Job 7: the device hub of the speaker screen, and the server rules of StageBoxDevicePackets. */
class DeviceManagerTest extends StageBoxTestSupport {
    /**
     * Prefix for the manager's translation keys; press is given keys like these, while host.press
     * is given labels shown on screen, such as Laser 1.
     */
    private static final String MANAGER = "gui.stagebox.manager.";

    // Speaker (facing south, back wire at speaker.north()) and a laser on that wire; returns the laser position.
    private static BlockPos wiredLaser(BlockPos speaker) {
        place(host, speaker, "stagebox_speaker");
        place(host, speaker.north(), "black_speaker_wire");
        place(host, speaker.north(2), "stage_laser_light");
        return speaker.north(2);
    }

    private static StageBoxDeviceData data() {
        return StageBoxDeviceData.get(host.serverLevel());
    }

    private static Request req(BlockPos speaker, Action action, StageBoxDeviceId device, UUID group, String name,
                               List<StageBoxDeviceId> members, Command command, int value) {
        // The request carries the revision read when it is built, so it is current when sent; the
        // stale delete builds its Request by hand with a revision one lower.
        return new Request(speaker, action, device, group, null, name, members, command, value, data().revision());
    }

    private static StageBoxDeviceData.Group group(String name) {
        return data().groups().stream().filter(g -> g.name().equals(name)).findFirst().orElse(null);
    }

    private static void send(Request request) {
        // Settling after the send lets the server handle the packet before the caller checks
        // anything.
        StageBoxNetwork.sendToServer(request);
        host.settle();
    }

    private static void command(BlockPos speaker, StageBoxDeviceId device, Command command, int value) {
        send(req(speaker, Action.DEVICE_COMMAND, device, null, "", List.of(), command, value));
    }

    private static int lineVertices() {
        var buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // The count is taken before and after a single frame, so only the line vertices drawn by
        // that frame are counted.
        int before = buffers.vertexCount(RenderType.lines());
        host.renderFrame();
        return buffers.vertexCount(RenderType.lines()) - before;
    }

    @Test
    void hubListsRenamesCommandsAndLocatesADevice() {
        BlockPos speaker = new BlockPos(0, 64, 0);
        BlockPos laserPos = wiredLaser(speaker);
        StageBoxDeviceId laser = new StageBoxDeviceId(Kind.LASER, laserPos);
        host.use(speaker);
        // The devices tab lists the only laser under its default label, Laser 1, which the next
        // press selects.
        press(host, "gui.stagebox.tab_devices");
        host.press("Laser 1");

        // One toggle must reach the server block entity, the client block entity and the client
        // block state's ACTIVE property.
        press(host, MANAGER + "power_state");
        StageLightBlockEntity onServer = server(host, laserPos);
        StageLightBlockEntity onClient = client(host, laserPos);
        assertTrue(onServer.isActive());
        assertTrue(onClient.isActive());
        assertTrue(host.clientLevel().getBlockState(laserPos).getValue(StageLightBlock.ACTIVE));

        press(host, MANAGER + "rename_device");
        // Types into the first field on screen; saving sends the rename, and after the next tick a
        // visible widget must show the new name.
        host.type(0, "Left Laser");
        press(host, MANAGER + "save");
        assertEquals("Left Laser", data().name(laser));
        host.tick();
        assertTrue(host.widgets().stream().anyMatch(w -> w.visible && w.getMessage().getString().equals("Left Laser")));

        // A box drawn with lines needs 24 vertices, two for each of its 12 edges, so there are
        // none before locate and at least 24 after.
        assertEquals(0, lineVertices());
        press(host, MANAGER + "locate");
        assertTrue(lineVertices() >= 24, "locate draws a box at the device");
    }

    @Test
    void groupsAreCreatedFilledCommandedAndDeleted() {
        // Each test builds its rig at a different spot, 24 blocks from the others.
        BlockPos speaker = new BlockPos(24, 64, 0);
        BlockPos laserPos = wiredLaser(speaker);
        host.use(speaker);
        press(host, MANAGER + "groups");
        press(host, MANAGER + "create_group");
        host.type(0, "Front");
        press(host, MANAGER + "save");
        StageBoxDeviceData.Group group = group("Front");

        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
        // Rendering with the mouse at -1, -1 hovers no widget; the label must show the whole name
        // followed by the member count, here 0.
        host.screen().render(graphics, -1, -1, 0);
        assertTrue(graphics.drawnText.contains("Front (0)"), "the group's name is drawn whole");

        host.press("Front (0)");
        host.press("Laser 1"); // add the laser from the available list
        assertEquals(Set.of(new StageBoxDeviceId(Kind.LASER, laserPos)), data().group(group.id()).members());
        // The effect of the group command is read from the client block entity, so it must already
        // have been synced.
        press(host, MANAGER + "all_power_on");
        assertTrue(((StageLightBlockEntity) client(host, laserPos)).isActive());

        press(host, MANAGER + "delete_compact");
        assertNull(data().group(group.id()));
        host.closeScreen();
    }

    @Test
    void serverOnlyActsOnValidRequestsFromTheOpenSpeakerMenu() {
        BlockPos speaker = new BlockPos(0, 64, 24);
        BlockPos laserPos = wiredLaser(speaker);
        StageBoxDeviceId other = new StageBoxDeviceId(Kind.LASER, wiredLaser(speaker.east(3)));
        place(host, speaker.west(4), "stage_laser_light"); // on no wire
        StageBoxDeviceId laser = new StageBoxDeviceId(Kind.LASER, laserPos);
        StageBoxDeviceId loose = new StageBoxDeviceId(Kind.LASER, speaker.west(4));
        StageLightBlockEntity light = server(host, laserPos);

        // With no menu open, the server ignores the command; once this speaker's menu is open, a
        // command sent for another speaker is ignored too.
        command(speaker, laser, Command.POWER, 1); // no speaker menu open
        assertFalse(light.isActive());
        host.use(speaker);
        command(speaker.east(3), other, Command.POWER, 1);
        assertFalse(((StageLightBlockEntity) server(host, other.pos())).isActive(), "another speaker than the menu's");

        // The loose laser is on no wire, so the command, the rename and the group creation are all
        // refused, and it keeps its default name.
        command(speaker, loose, Command.POWER, 1);
        send(req(speaker, Action.RENAME_DEVICE, loose, null, "Ghost", List.of(), Command.POWER, 0));
        send(req(speaker, Action.CREATE_GROUP, null, null, "Loose", List.of(loose), Command.POWER, 0));
        assertFalse(((StageLightBlockEntity) server(host, loose.pos())).isActive());
        assertEquals("Laser " + loose.pos().toShortString(), data().name(loose));
        assertNull(group("Loose"), "devices not connected are refused");

        // Each of these values is out of range for a laser, or, like spread, not for lasers at
        // all, so none is applied and the light still reports the values checked below.
        command(speaker, laser, Command.BRIGHTNESS, 201);
        command(speaker, laser, Command.SPEED, 0);
        command(speaker, laser, Command.BEAM_RANGE, 257);
        command(speaker, laser, Command.EFFECT, 3);
        command(speaker, laser, Command.COLOR, 0xFFFFFF + 3);
        command(speaker, laser, Command.SPREAD, 1); // discos only
        assertEquals(List.of(100, 50, 128, 0, StageLightBlockEntity.LASER_DEFAULT_COLOR),
                List.of(light.getBrightnessPercent(), light.getSpeedPercent(), light.getBeamRangeBlocks(),
                        light.getEffectMode(), light.getColorRgb()));
        assertFalse(light.isDiscoWideSpread());
        // Brightness 200 is accepted where 201 was not, and 0x1000000 is accepted as a colour; the
        // selection that names the laser twice is refused as a whole, so power stays off.
        command(speaker, laser, Command.BRIGHTNESS, 200);
        command(speaker, laser, Command.COLOR, 0x1000000); // rainbow is allowed for lights
        send(req(speaker, Action.SELECTION_COMMAND, null, null, "", List.of(laser, laser), Command.POWER, 1));
        assertEquals(List.of(200, 0x1000000), List.of(light.getBrightnessPercent(), light.getColorRgb()));
        assertFalse(light.isActive(), "a selection with a repeated member is refused");

        send(req(speaker, Action.CREATE_GROUP, null, null, "  ", List.of(laser), Command.POWER, 0));
        assertTrue(data().groups().stream().noneMatch(g -> g.name().isBlank()), "a blank name is refused");
        send(req(speaker, Action.CREATE_GROUP, null, null, "Stage", List.of(laser), Command.POWER, 0));
        UUID group = group("Stage").id();
        // A revision one below the current one marks this delete as stale, so the group remains.
        send(new Request(speaker, Action.DELETE_GROUP, null, group, null, "", List.of(), Command.POWER, 0,
                data().revision() - 1));
        assertNotNull(data().group(group), "a stale delete is ignored");
        send(req(speaker, Action.RENAME_DEVICE, laser, null, "Kept", List.of(), Command.POWER, 0));
        assertEquals("Kept", data().name(laser));
        host.closeScreen();
        // Breaking the block while no menu is open still takes the laser out of its group and
        // resets its name; the menu is opened again before the final delete request.
        host.breakBlock(laserPos);
        assertEquals(Set.of(), data().group(group).members(), "a removed device leaves its groups");
        assertEquals("Laser " + laserPos.toShortString(), data().name(laser));
        host.use(speaker);
        send(req(speaker, Action.DELETE_GROUP, null, group, "", List.of(), Command.POWER, 0));
        assertNull(data().group(group));
        host.closeScreen();
    }
}
