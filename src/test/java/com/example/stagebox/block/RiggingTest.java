/*
 * Exercises rigging fixtures on the shared host: group switches, line array cabinets, floodlights,
 * and decor and truss blocks. Most tests build a rig of a speaker, two red wire blocks running
 * north and a floodlight beside the far wire. They then act as the player through uses, screen
 * presses, sliders and raw packets, and check the server level, the client level or both. Because
 * every test shares the one host from StageBoxTestSupport, each works at its own coordinates, and
 * device groups made by one test may appear in another test's lists. The use helper resets the
 * held item and sneaking around each use so that earlier state does not change what a click does.
 */
package com.example.stagebox.block;

import static com.example.stagebox.StageBoxTestSupport.client;
import static com.example.stagebox.StageBoxTestSupport.place;
import static com.example.stagebox.StageBoxTestSupport.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.StageBoxTestSupport;
import com.example.stagebox.block.entity.GroupSwitchBlockEntity;
import com.example.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.client.screen.FixtureEditorScreen;
import com.example.stagebox.client.screen.GroupSwitchScreen;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.floodlight.StageFloodlightSettings;
import com.example.stagebox.linearray.LineArrayCollision;
import com.example.stagebox.linearray.LineArrayTransform;
import com.example.stagebox.menu.GroupSwitchMenu;
import com.example.stagebox.network.FixtureEditorPackets;
import com.example.stagebox.network.GroupSwitchLinkPacket;
import com.example.stagebox.network.StageBoxNetwork;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.junit.jupiter.api.Test;

class RiggingTest extends StageBoxTestSupport {
    // Speaker at base (facing south, back wires to the north), a wire run and a floodlight on it; returns the floodlight.
    private static BlockPos rig(BlockPos base) {
        // Each place call ticks once, so the speaker is already in the world when the wires after
        // it are placed.
        place(host, base, "stagebox_speaker");
        place(host, base.north(), "red_speaker_wire");
        place(host, base.north(2), "red_speaker_wire");
        // The floodlight goes one block east of the second wire, and its position is returned so
        // callers can aim, power and group it.
        place(host, base.north(2).east(), "stage_floodlight");
        return base.north(2).east();
    }

    /**
     * The hand is emptied so the use is not an item placement, and sneaking is set back to false
     * so later host.use calls are plain uses.
     */
    private static void use(BlockPos pos, boolean sneaking) {
        host.setHeldItem(ItemStack.EMPTY);
        host.setSneaking(sneaking);
        host.use(pos);
        host.setSneaking(false);
    }

    /**
     * Creates a group on the server's device data holding only a floodlight id at the given
     * position and returns the new id; nothing here checks what stands at that position.
     */
    private static UUID group(String name, BlockPos floodlight) {
        return StageBoxDeviceData.get(host.serverLevel()).createGroup(name,
                Set.of(new StageBoxDeviceId(StageBoxDeviceId.Kind.FLOODLIGHT, floodlight)));
    }

    /**
     * Returns null when no group switch block entity is there, so an equality check against a set
     * fails instead of throwing.
     */
    private static Set<UUID> linked(BlockPos switchPos) {
        return host.serverLevel().getBlockEntity(switchPos) instanceof GroupSwitchBlockEntity be
                ? be.openingData().linkedGroups() : null;
    }

    /**
     * Works on either side's level, and the cast expects a floodlight block entity at the
     * position.
     */
    private static boolean active(Level level, BlockPos floodlight) {
        return ((StageFloodlightBlockEntity) level.getBlockEntity(floodlight)).getSettings().active();
    }

    /**
     * Reads the newest chat message shown to the server player as plain text, and throws if none
     * has been shown yet.
     */
    private static String lastMessage() {
        var messages = host.serverPlayer().displayedMessages;
        return messages.get(messages.size() - 1).getString();
    }

    // Selects the floodlight in the speaker screen's device tab.
    private static void openHub(BlockPos speaker) {
        // The presses go by label: the Devices tab, then the Floodlight type filter, then the
        // first floodlight's row.
        use(speaker, false);
        host.press("Devices");
        host.press("Floodlight");
        host.press("Floodlight 1");
    }

    // Presses the floodlight's hub control whose label starts with prefix, through the speaker screen's device tab.
    private static void hub(BlockPos speaker, String prefix) {
        openHub(speaker);
        // Takes the first visible widget whose label starts with the prefix, whatever follows it,
        // and orElseThrow fails the test if there is none.
        host.press(host.widgets().stream().filter(w -> w.visible && w.getMessage().getString().startsWith(prefix))
                .findFirst().orElseThrow());
        // Closing the screen and ticking four times lets the command reach the server and its
        // result reach the client before the caller checks.
        host.closeScreen();
        host.tick(4);
    }

    /**
     * The default box reaches 30 blocks below and 30 above the given position, 10 blocks each way
     * in x and 30 in z.
     */
    private static int lights(Level level, BlockPos around) {
        return lights(level, around, -30);
    }

    private static int lights(Level level, BlockPos around, int fromDy) {
        int count = 0;
        // betweenClosed includes both corners, so the default box is 21 by 61 by 61 positions;
        // with fromDy 1 it covers only the 30 layers above the floodlight's own.
        for (BlockPos pos : BlockPos.betweenClosed(around.offset(-10, fromDy, -30), around.offset(10, 30, 30))) {
            if (level.getBlockState(pos).is(StageBox.FLOODLIGHT_LIGHT.get())) {
                count++;
            }
        }
        return count;
    }

    @Test
    void groupSwitchLinksGroupsAndSwitchesTheirPower() { // job 15
        // Base (-24, 64, -24) puts the floodlight at (-23, 64, -26) and the switch at (-25, 64,
        // -26), on the west side of the second wire.
        BlockPos base = new BlockPos(-24, 64, -24);
        BlockPos light = rig(base);
        BlockPos sw = base.north(2).west();
        place(host, sw, "group_switch");
        UUID lights = group("Switched", light);

        // A sneaking use opens the link screen, while a plain use toggles power, as the second
        // half of the test shows.
        use(sw, true);
        GroupSwitchScreen screen = assertInstanceOf(GroupSwitchScreen.class, host.screen());
        // "+" of the group's row in the available list (groups of other tests may be listed too), then Save.
        List<UUID> rows = ((GroupSwitchMenu) host.clientMenu()).openingData().groups().stream()
                .filter(GroupSwitchMenu.GroupEntry::eligible).map(GroupSwitchMenu.GroupEntry::id).toList();
        // Eligible groups are listed in rows 20 pixels high starting 66 pixels below the screen's
        // top, with the + button 140 pixels from the left; for example, the third eligible group,
        // index 2, is clicked at top + 106.
        host.click(screen.getGuiLeft() + 140, screen.getGuiTop() + 66 + 20 * rows.indexOf(lights));
        host.press("Save");
        // Save must have sent the links to the server, whose switch now holds exactly this one
        // group.
        assertEquals(Set.of(lights), linked(sw));
        host.closeScreen();

        // The first plain use turns the linked floodlight on on both sides and sets the switch's
        // ON state, and the second use turns them off again.
        use(sw, false);
        assertTrue(active(host.serverLevel(), light));
        assertTrue(active(host.clientLevel(), light));
        assertTrue(host.clientLevel().getBlockState(sw).getValue(GroupSwitchBlock.ON));
        use(sw, false);
        assertFalse(active(host.serverLevel(), light));
        assertFalse(active(host.clientLevel(), light));
        assertFalse(host.serverLevel().getBlockState(sw).getValue(GroupSwitchBlock.ON));
    }

    @Test
    void groupSwitchRejectsLinksAndTogglesItCannotServe() {
        // Base (-8, 64, -24) keeps this rig apart from the rigs of the other tests in the shared
        // host.
        BlockPos base = new BlockPos(-8, 64, -24);
        BlockPos light = rig(base);
        BlockPos sw = base.north(2).west();
        place(host, sw, "group_switch");
        UUID lights = group("Lights", light);
        // The Far group's floodlight position is nowhere near this rig's wires, and the menu below
        // must not offer the group.
        UUID far = group("Far", new BlockPos(40, 64, 40));

        // A plain use of a switch with no links only shows a hint in chat.
        use(sw, false);
        assertEquals("Sneak and use the switch to link device groups", lastMessage());
        // With no link menu open, the server must ignore a link packet; settle lets the packet be
        // handled before the check.
        StageBoxNetwork.sendToServer(new GroupSwitchLinkPacket(sw, Set.of(lights)));
        host.settle();
        assertEquals(Set.of(), linked(sw), "no open link menu");

        use(sw, true);
        GroupSwitchMenu menu = (GroupSwitchMenu) host.clientMenu();
        assertFalse(menu.openingData().groups().stream().anyMatch(g -> g.id().equals(far)), "ineligible group offered");
        // With the menu open, a packet naming another position and a packet that includes an
        // ineligible group are each rejected whole, so even the eligible group in the second
        // packet is not linked.
        StageBoxNetwork.sendToServer(new GroupSwitchLinkPacket(sw.west(), Set.of(lights)));
        StageBoxNetwork.sendToServer(new GroupSwitchLinkPacket(sw, Set.of(lights, far)));
        host.settle();
        assertEquals(Set.of(), linked(sw), "other position or ineligible group");
        // A packet for the right position naming only the eligible group is accepted.
        StageBoxNetwork.sendToServer(new GroupSwitchLinkPacket(sw, Set.of(lights)));
        host.settle();
        assertEquals(Set.of(lights), linked(sw));
        host.closeScreen();

        // Once the linked group is deleted on the server, the next plain use reports that the
        // groups are gone and the switch stays off.
        StageBoxDeviceData.get(host.serverLevel()).deleteGroup(lights);
        use(sw, false);
        assertEquals("The linked groups are no longer on this network", lastMessage());
        assertFalse(host.serverLevel().getBlockState(sw).getValue(GroupSwitchBlock.ON));

        // Eight blocks south of base, the new switch has no wire leading to a speaker.
        BlockPos lone = base.offset(0, 0, 8);
        place(host, lone, "group_switch");
        use(lone, false);
        assertEquals("Not wired to a speaker", lastMessage());
        assertFalse(host.serverLevel().getBlockState(lone).getValue(GroupSwitchBlock.ON));
    }

    @Test
    void lineArrayCabinetCollidesAndTheFixtureEditorAimsIt() { // job 16
        // The cabinet is placed facing south, matching the Direction.SOUTH used for the expected
        // shape, and starts with an all-zero transform.
        BlockPos pos = new BlockPos(8, 64, -24);
        place(host, pos, "line_array_speaker");
        BlockState state = host.serverLevel().getBlockState(pos);
        LineArraySpeakerBlockEntity cabinet = server(host, pos);
        // The block's collision bounds must equal the shape computed for the untransformed
        // cabinet.
        assertEquals(LineArrayCollision.shape(Direction.SOUTH, new LineArrayTransform(0, 0, 0, 0, 0, 0)).bounds(),
                state.getCollisionShape(host.serverLevel(), pos, CollisionContext.empty()).bounds());

        // A sneaking use with an empty hand opens the fixture editor.
        use(pos, true);
        assertInstanceOf(FixtureEditorScreen.class, host.screen());
        // Over that range, slider value 0.75 maps to -90 + 0.75 * 180 = 45 degrees, which the
        // check below allows within one degree.
        host.slide(1, 0.75); // pitch: -90..90
        // Done commits the values and closes the screen.
        host.press("Done");
        assertNull(host.screen());

        LineArrayTransform transform = cabinet.getTransform();
        assertEquals(45.0, transform.pitch(), 1.0);
        // The client copy of the cabinet must carry the same transform as the server copy.
        assertEquals(transform, ((LineArraySpeakerBlockEntity) client(host, pos)).getTransform());
        var bounds = state.getCollisionShape(host.serverLevel(), pos, CollisionContext.empty()).bounds();
        assertEquals(LineArrayCollision.shape(Direction.SOUTH, transform).bounds(), bounds);
        // A 45 degree pitch must push the collision box out of the block cell in z, which shows
        // the shape follows the transform and not only the facing.
        assertTrue(bounds.minZ < 0 || bounds.maxZ > 1, "tilted cabinet leaves its cell: " + bounds);
    }

    @Test
    void fixtureCommitsAreRejectedWithWrongTokenOutOfReachOrInvalidValues() {
        // The cabinet at (24, 64, -24) and the floodlight two blocks east at (26, 64, -24) each
        // have their own editor token, read from the server block entity.
        BlockPos cab = new BlockPos(24, 64, -24);
        BlockPos flood = cab.east(2);
        place(host, cab, "line_array_speaker");
        place(host, flood, "stage_floodlight");
        LineArraySpeakerBlockEntity cabinet = server(host, cab);
        StageFloodlightBlockEntity floodlight = server(host, flood);
        UUID cabToken = cabinet.getEditorToken();
        UUID floodToken = floodlight.getEditorToken();
        LineArrayTransform before = cabinet.getTransform();
        float pitchBefore = floodlight.getSettings().pitchDegrees();

        // Each commit breaks one rule: a random token; a cabinet pitch of 95 or NaN; an x of 1.5;
        // the boolean flag set to true (the value the accepted floodlight commits use) on the
        // cabinet; a floodlight pitch of 85; and the flag set to false on the floodlight.
        List<FixtureEditorPackets.Commit> rejected = List.of(
                new FixtureEditorPackets.Commit(cab, UUID.randomUUID(), false, values(10, 0)),
                new FixtureEditorPackets.Commit(cab, cabToken, false, values(95, 0)),
                new FixtureEditorPackets.Commit(cab, cabToken, false, values(Float.NaN, 0)),
                new FixtureEditorPackets.Commit(cab, cabToken, false, values(0, 1.5F)),
                new FixtureEditorPackets.Commit(cab, cabToken, true, values(10, 0)),
                new FixtureEditorPackets.Commit(flood, floodToken, true, values(85, 0)),
                new FixtureEditorPackets.Commit(flood, floodToken, false, values(10, 0)));
        // Three blocks south of the cabinet, facing north at yaw 180, the player is within reach,
        // so these commits can only fail on their own tokens or values.
        host.movePlayer(Vec3.atCenterOf(cab.south(3)), 180, 0);
        rejected.forEach(StageBoxNetwork::sendToServer);
        host.settle();
        // Twelve blocks away the player is out of reach, so even valid commits must change
        // nothing.
        host.movePlayer(Vec3.atCenterOf(cab.south(12)), 180, 0);
        StageBoxNetwork.sendToServer(new FixtureEditorPackets.Commit(cab, cabToken, false, values(10, 0)));
        StageBoxNetwork.sendToServer(new FixtureEditorPackets.Commit(flood, floodToken, true, values(10, 0)));
        host.settle();
        assertEquals(before, cabinet.getTransform());
        assertEquals(pitchBefore, floodlight.getSettings().pitchDegrees());

        // Back within reach the same valid values apply: pitch 10 and x 0.5 on the cabinet, whose
        // transform holds pitch second and x fourth, and pitch -30 on the floodlight.
        host.movePlayer(Vec3.atCenterOf(cab.south(3)), 180, 0);
        StageBoxNetwork.sendToServer(new FixtureEditorPackets.Commit(cab, cabToken, false, values(10, 0.5F)));
        StageBoxNetwork.sendToServer(new FixtureEditorPackets.Commit(flood, floodToken, true, values(-30, 0)));
        host.settle();
        assertEquals(new LineArrayTransform(0, 10, 0, 0.5F, 0, 0), cabinet.getTransform());
        assertEquals(-30.0F, floodlight.getSettings().pitchDegrees());
    }

    /**
     * Only pitch, as the second of the seven packet values, and the x offset, as the fourth, are
     * set; all the others are zero.
     */
    private static FixtureEditorPackets.Values values(float pitch, float x) {
        return new FixtureEditorPackets.Values(0, pitch, 0, x, 0, 0, 0);
    }

    @Test
    void floodlightsAreAimedPoweredAndSyncedAndLightTheirBeam() { // job 17
        // The four tiers go at x offsets -6, -4, -2 and 0 from base (-24, 64, 20), eight blocks
        // north, and each must appear on the client with a floodlight block entity.
        BlockPos base = new BlockPos(-24, 64, 20);
        List<String> tiers = List.of("stage_floodlight", "stage_floodlight_large", "stage_floodlight_xl",
                "stage_floodlight_mega");
        for (int i = 0; i < tiers.size(); i++) {
            String tier = tiers.get(i);
            BlockPos pos = base.offset(-6 + 2 * i, 0, -8);
            place(host, pos, tier);
            assertEquals(host.block("stagebox:" + tier), host.clientLevel().getBlockState(pos).getBlock());
            assertInstanceOf(StageFloodlightBlockEntity.class, client(host, pos));
        }
        // This large floodlight faces east at (-28, 64, 10), two blocks north of the large one at
        // (-28, 64, 12) that was placed with no facing given.
        BlockPos turned = base.offset(-4, 0, -10);
        host.place(turned, host.item("stagebox:stage_floodlight_large"), Direction.UP, Direction.EAST);
        host.tick();
        // Shape bounds are local to the block, so the x extent of one facing equalling the z
        // extent of the other shows the shape rotates with the facing.
        var north = host.serverLevel().getBlockState(base.offset(-4, 0, -8)).getShape(host.serverLevel(), turned).bounds();
        var east = host.serverLevel().getBlockState(turned).getShape(host.serverLevel(), turned).bounds();
        assertEquals(north.maxX - north.minX, east.maxZ - east.minZ, 1e-9, "shape turns with the facing");
        assertEquals(north.maxZ - north.minZ, east.maxX - east.minX, 1e-9);
        // The rig goes at base itself, away from the tier row eight blocks north.
        BlockPos light = rig(base);

        // The first aim goes through the fixture editor: slider 0.25 over -80..80 gives -80 + 0.25
        // * 160 = -40 degrees.
        use(light, true);
        assertInstanceOf(FixtureEditorScreen.class, host.screen());
        host.slide(1, 0.25); // pitch: -80..80
        host.closeScreen();
        assertEquals(-40.0, ((StageFloodlightBlockEntity) server(host, light)).getSettings().pitchDegrees(), 1.0);
        // The second aim goes through the speaker's device view: yaw 0.45 gives -180 + 0.45 * 360
        // = -18, and pitch 0.3125 gives -80 + 0.3125 * 160 = -30, the exact values asserted.
        openHub(base);
        host.slide(0, 0.45); // the device view's yaw: -180..180
        host.slide(1, 0.3125); // pitch: -80..80
        host.closeScreen();
        // Four ticks let the device view's changes reach the server before the settings are read.
        host.tick(4);
        StageFloodlightSettings aimed = ((StageFloodlightBlockEntity) server(host, light)).getSettings();
        assertEquals(List.of(-18.0F, -30.0F), List.of(aimed.yawDegrees(), aimed.pitchDegrees()));

        // Power on must place more than three light blocks along the beam, the same count on the
        // client, and none above the floodlight's own layer, since a pitch of -30 aims down.
        hub(base, "Power:");
        assertTrue(active(host.clientLevel(), light));
        assertTrue(host.serverLevel().getBlockState(light).getValue(StageFloodlightBlock.ACTIVE));
        int lit = lights(host.serverLevel(), light);
        assertTrue(lit > 3, "light blocks along the beam: " + lit);
        assertEquals(lit, lights(host.clientLevel(), light));
        assertEquals(0, lights(host.serverLevel(), light, 1), "the beam aims down");

        hub(base, "Sync:"); // the speaker is not playing, so a synced floodlight goes dark
        assertTrue(((StageFloodlightBlockEntity) client(host, light)).getSettings().syncWithSpeaker());
        // With sync on, the server turns the floodlight off and every light block is gone on both
        // sides.
        assertFalse(active(host.serverLevel(), light));
        assertEquals(0, lights(host.serverLevel(), light));
        assertEquals(0, lights(host.clientLevel(), light));
    }

    @Test
    void brokenFloodlightTakesItsLightsAndGroupMembershipAlong() {
        // Once the floodlight in group Wash is powered through the hub, breaking it must clear
        // every light block on both sides and leave the group with no members.
        BlockPos base = new BlockPos(8, 64, 0);
        BlockPos light = rig(base);
        UUID id = group("Wash", light);
        hub(base, "Power:");
        assertTrue(lights(host.serverLevel(), light) > 3);

        host.breakBlock(light);
        host.tick(4);
        assertEquals(0, lights(host.serverLevel(), light));
        assertEquals(0, lights(host.clientLevel(), light));
        assertEquals(Set.of(), StageBoxDeviceData.get(host.serverLevel()).group(id).members());
    }

    @Test
    void decorAndTrussBlocksPlaceWithTheirShapes() { // job 18
        // The ten decor and truss blocks go two blocks apart along x at z 30, and each must show
        // up on the client with a non-empty shape.
        List<String> ids = List.of("array_rig_bar", "rigging_chain", "rigging_shackle", "stage_truss",
                "stage_truss_corner", "truss_base_plate", "stage_deck", "stage_steps", "stage_cable_guard",
                "stage_flight_case");
        for (int i = 0; i < ids.size(); i++) {
            BlockPos pos = new BlockPos(20 + 2 * i, 64, 30);
            place(host, pos, ids.get(i));
            BlockState state = host.clientLevel().getBlockState(pos);
            assertEquals(host.block("stagebox:" + ids.get(i)), state.getBlock(), ids.get(i));
            assertFalse(state.getShape(host.clientLevel(), pos).isEmpty(), ids.get(i));
        }
        // An east-facing rig bar at (20, 64, 34) is compared with the first one at (20, 64, 30),
        // placed with no facing given: their x widths must differ, and the first's x width must
        // equal the turned one's z depth.
        BlockPos turned = new BlockPos(20, 64, 34);
        host.place(turned, host.item("stagebox:array_rig_bar"), Direction.UP, Direction.EAST);
        host.tick();
        var north = host.serverLevel().getBlockState(new BlockPos(20, 64, 30)).getShape(host.serverLevel(), turned).bounds();
        var east = host.serverLevel().getBlockState(turned).getShape(host.serverLevel(), turned).bounds();
        assertNotEquals(north.maxX - north.minX, east.maxX - east.minX, "shape turns with the facing");
        assertEquals(north.maxX - north.minX, east.maxZ - east.minZ, 1e-9);
    }
}
