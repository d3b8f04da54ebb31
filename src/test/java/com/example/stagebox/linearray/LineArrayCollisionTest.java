/*
 * Tests the collision shape of the line-array cabinet and the index that adds placed cabinets'
 * shapes to collision queries. The shape cases read the bounds, or the slice boxes, of the shape
 * built from a facing and a transform. The index cases place real cabinets in a host started just
 * for that test. They then call append with a query box and a list of vanilla shapes, and compare
 * what comes back with the cabinet's world collision.
 */
package com.example.stagebox.linearray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBoxTestSupport;
import com.example.stagebox.block.entity.LineArraySpeakerBlockEntity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

class LineArrayCollisionTest {
    private static final double EPS = 1e-5;

    private static void assertBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, AABB box) {
        double[] expected = {minX, minY, minZ, maxX, maxY, maxZ};
        double[] actual = {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 6; i++) {
            assertEquals(expected[i], actual[i], EPS, box.toString());
        }
    }

    private static AABB bounds(Direction facing, float yaw, float pitch, float x, float y) {
        return LineArrayCollision.shape(facing, new LineArrayTransform(yaw, pitch, 0, x, y, 0)).bounds();
    }

    @Test
    void shapeFollowsFacingPivotAndOffsets() {
        // Facing north, the cabinet is 0.8875 wide in x, centred on 0.5, spans 2/128 to 126/128 in
        // height, and is 0.75 deep from z 0.1375; facing south, the depth is mirrored about z 0.5,
        // giving 0.1125 to 0.8625.
        assertBox(0.05625, 2 / 128.0, 0.1375, 0.94375, 126 / 128.0, 0.8875, bounds(Direction.NORTH, 0, 0, 0, 0));
        assertBox(0.05625, 2 / 128.0, 0.1125, 0.94375, 126 / 128.0, 0.8625, bounds(Direction.SOUTH, 0, 0, 0, 0));
        // Facing east is a quarter turn, so the 0.8875 width lies along z and the 0.75 depth along
        // x.
        AABB east = bounds(Direction.EAST, 0, 0, 0, 0);
        assertEquals(0.75, east.getXsize(), EPS);
        assertEquals(0.8875, east.getZsize(), EPS);
        // Facing north, the transform's x and y move the box along world x and y by +0.5 and
        // -0.25.
        assertBox(0.55625, 2 / 128.0 - 0.25, 0.1375, 1.44375, 126 / 128.0 - 0.25, 0.8875,
                bounds(Direction.NORTH, 0, 0, 0.5F, -0.25F));
        // Yaw turns the cabinet about its rigging point (x 0.5, z 13/16).
        AABB turned = bounds(Direction.NORTH, 90, 0, 0, 0);
        // After the quarter turn, the half width of 0.44375 spans z on both sides of 13/16.
        assertEquals(13 / 16.0 - 0.44375, turned.minZ, EPS);
        assertEquals(13 / 16.0 + 0.44375, turned.maxZ, EPS);

        // A tilted cabinet is covered by slices that hug it, not by one box: the corners of its bounds stay free.
        VoxelShape tilted = LineArrayCollision.shape(Direction.NORTH, new LineArrayTransform(0, 45, 0, 0, 0, 0));
        // Deflating by 0.01 puts the test corners just inside the bounds, so touching an edge does
        // not count as containing.
        AABB all = tilted.bounds().deflate(0.01);
        assertTrue(all.minZ < 0 || all.maxZ > 1, "a 45 degree pitch leaves the cell");
        for (double y : new double[]{all.minY, all.maxY}) {
            for (double z : new double[]{all.minZ, all.maxZ}) {
                // The four corner points at centre x must lie outside every slice box.
                for (AABB box : tilted.toAabbs()) {
                    assertFalse(box.contains(0.5, y, z), "corner " + y + "," + z + " in " + box);
                }
            }
        }
    }

    @Test
    void indexAddsLoadedCabinetsNearTheQueryAndForgetsBrokenOnes(@TempDir Path dir) {
        StandInHost host = StageBoxTestSupport.startHost(dir);
        BlockPos pos = new BlockPos(0, 64, 0);
        BlockPos far = new BlockPos(20, 64, 0);
        StageBoxTestSupport.place(host, pos, "line_array_speaker");
        StageBoxTestSupport.place(host, far, "line_array_speaker");
        LineArraySpeakerBlockEntity cabinet = StageBoxTestSupport.server(host, pos);
        List<VoxelShape> vanilla = List.of(Shapes.block());

        // A query on the cabinet's own cell gives the vanilla shape followed by its world
        // collision; the cabinet 20 blocks east is not added.
        List<VoxelShape> near = list(LineArrayCollisionIndex.append(host.serverLevel(), new AABB(pos), vanilla));
        assertEquals(List.of(vanilla.get(0), cabinet.getWorldCollision()), near);
        // With no cabinet nearby, append returns the very list it was given, not a copy.
        assertSame(vanilla, LineArrayCollisionIndex.append(host.serverLevel(), new AABB(pos.north(3)), vanilla));

        // Moved by a block (facing south, so cabinet +x is world -x), it is found from the neighbour cell.
        cabinet.setTransform(new LineArrayTransform(0, 0, 0, 1, 0, 0));
        AABB west = new AABB(pos.west()).deflate(0.2);
        // The shrunken box lies wholly inside the west cell, yet the moved cabinet is still added
        // next to the vanilla shape.
        assertEquals(2, list(LineArrayCollisionIndex.append(host.serverLevel(), west, vanilla)).size());
        assertTrue(cabinet.getWorldCollision().bounds().intersects(west));

        host.breakBlock(pos);
        // Once the block is broken, the index returns the given vanilla list itself again.
        assertSame(vanilla, LineArrayCollisionIndex.append(host.serverLevel(), new AABB(pos), vanilla));
        host.unload();
    }

    /**
     * Copies any iterable into a list so it can be compared and counted.
     */
    private static List<VoxelShape> list(Iterable<VoxelShape> shapes) {
        List<VoxelShape> list = new ArrayList<>();
        shapes.forEach(list::add);
        return list;
    }
}
