/*
 * Tests floodlight aiming and the saved record of the light blocks that each floodlight projects.
 * The geometry cases turn a facing plus yaw and pitch into a unit direction from a fixed lens
 * point, then trace rays through the shared test level: light blocks let the ray pass, solid
 * blocks stop it, and unloaded chunks end it early. The data cases follow lights shared by two
 * sources and keep lights that no source wants as pending cleanup, per chunk, until they are
 * reconciled. The data is saved and reloaded through the level's data storage, once with an edited
 * tag to see what loading drops.
 */
package com.example.stagebox.floodlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.StageBoxTestSupport;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FloodlightTest extends StageBoxTestSupport {
    private static void assertVec(double x, double y, double z, Vec3 v) {
        assertEquals(x, v.x, 1e-9, v.toString());
        assertEquals(y, v.y, 1e-9, v.toString());
        assertEquals(z, v.z, 1e-9, v.toString());
    }

    private static Vec3 direction(Direction facing, float yaw, float pitch) {
        // Only yaw and pitch vary from case to case; the other settings values are the same in
        // every call.
        return StageFloodlightGeometry.direction(facing, new StageFloodlightSettings(true, false, 0, yaw, pitch));
    }

    private static long chunk(BlockPos pos) {
        // Shifting right by 4 turns block coordinates into chunk coordinates, packed into the long
        // key that the per-chunk lookups take.
        return ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Test
    void geometryAimsFromTheLensAndStopsAtBlocksAndUnloadedChunks() {
        // The lens sits at the centre of the block in x and z, 0.625 above its base: block 3, 64,
        // -2 gives 3.5, 64.625, -1.5.
        assertVec(3.5, 64.625, -1.5, StageFloodlightGeometry.origin(new BlockPos(3, 64, -2)));
        // With yaw 0 and pitch 0 the ray follows the facing, so south is +z and east is +x; yaw 90
        // from south gives -x, and pitch 30 from north gives 0.5 up and cos 30 forward.
        assertVec(0, 0, 1, direction(Direction.SOUTH, 0, 0));
        assertVec(1, 0, 0, direction(Direction.EAST, 0, 0));
        assertVec(-1, 0, 0, direction(Direction.SOUTH, 90, 0));
        assertVec(0, 0.5, -Math.sqrt(3) / 2, direction(Direction.NORTH, 0, 30));
        // A pitch of 95 must give the same direction as a pitch of 80.
        assertVec(0, Math.sin(Math.toRadians(80)), Math.cos(Math.toRadians(80)), direction(Direction.SOUTH, 0, 95));

        ServerLevel level = host.serverLevel();
        BlockPos source = new BlockPos(0, 70, 0);
        Vec3 start = StageFloodlightGeometry.origin(source);
        // The light block three blocks south does not stop the ray, but the stone six south does,
        // so a ray from z 0.5 ends on the stone's near face at z 6.
        level.setBlock(source.south(3), StageBox.FLOODLIGHT_LIGHT.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(source.south(6), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        StageFloodlightGeometry.TraceResult wall = StageFloodlightGeometry.trace(level, source, start, start.add(0, 0, 20));
        assertTrue(wall.complete());
        assertVec(start.x, start.y, 6, wall.end());

        StageFloodlightGeometry.TraceResult open = StageFloodlightGeometry.trace(level, source, start, start.add(0, 0, -20));
        assertTrue(open.complete());
        assertVec(start.x, start.y, start.z - 20, open.end());

        // The loaded area ends at x = 48: a ray beyond it is incomplete and stops at the boundary.
        Vec3 edge = StageFloodlightGeometry.origin(new BlockPos(40, 70, 0));
        StageFloodlightGeometry.TraceResult cut = StageFloodlightGeometry.trace(level, new BlockPos(40, 70, 0), edge,
                edge.add(20, 0, 0));
        assertFalse(cut.complete());
        // The ray from x 40.5 would reach 60.5, but it ends at x 48 with complete set to false.
        assertEquals(48, cut.end().x, 1e-9);
    }

    @Test
    void lightDataTracksOwnersAndCleanupAndSurvivesSaveAndLoad() {
        ServerLevel level = host.serverLevel();
        FloodlightLightData data = FloodlightLightData.get(level);
        BlockPos s1 = new BlockPos(1, 64, 1);
        BlockPos s2 = new BlockPos(40, 64, 1);
        BlockPos a = new BlockPos(1, 60, 10);
        BlockPos b = new BlockPos(20, 60, 10);
        BlockPos c = new BlockPos(36, 60, 10);
        // Both sources claim b, so b stays wanted after s1 gives up its lights, while a loses its
        // only owner.
        data.replace(s1, Set.of(a, b));
        data.replace(s2, Set.of(b, c));
        assertEquals(Set.of(s1, s2), data.ownersAt(b));
        // Replace returns the set the source held before.
        assertEquals(Set.of(a, b), data.replace(s1, Set.of()));
        assertFalse(data.desired(a));
        assertTrue(data.desired(b));
        assertEquals(Set.of(s2), data.ownersAt(b));
        assertTrue(data.inChunk(chunk(a)).contains(a), "a waits for cleanup");
        Set<BlockPos> tooMany = new HashSet<>();
        // betweenClosed hands out one mutable position that it reuses, so each one is copied with
        // immutable; the 7 by 7 square gives 49 lights, more than replace accepts.
        BlockPos.betweenClosed(0, 80, 0, 6, 80, 6).forEach(p -> tooMany.add(p.immutable()));
        assertThrows(IllegalArgumentException.class, () -> data.replace(s1, tooMany));

        level.getDataStorage().saveAll();
        level.getDataStorage().unloadAll();
        FloodlightLightData loaded = FloodlightLightData.get(level);
        assertEquals(Set.of(b, c), loaded.projection(s2));
        assertFalse(loaded.hasSource(s1));
        assertEquals(Set.of(s2), loaded.sourcesInChunk(chunk(s2)));
        assertTrue(loaded.desired(c));
        assertTrue(loaded.inChunk(chunk(a)).contains(a), "pending cleanup is saved");
        // Reconciling a position takes it off its chunk's pending list.
        loaded.reconciled(a);
        assertFalse(loaded.inChunk(chunk(a)).contains(a));

        // Stored lights at the source itself or more than 60 blocks away are dropped on load.
        CompoundTag tag = loaded.save(new CompoundTag(), null);
        // Entry 0 of Projections belongs to s2, the only source left once s1 emptied its set; its
        // lights become c, s2's own position, and a point 61 blocks south of s2.
        tag.getList("Projections", Tag.TAG_COMPOUND).getCompound(0).putLongArray("Lights",
                new long[]{c.asLong(), s2.asLong(), s2.offset(0, 0, 61).asLong()});
        // The anonymous saved data returns the edited tag, so saveAll writes it under the
        // floodlight key and the next get loads it.
        level.getDataStorage().set("stagebox_floodlight_lights", new SavedData() {
            @Override
            public CompoundTag save(CompoundTag ignored, HolderLookup.Provider registries) {
                return tag;
            }
        });
        level.getDataStorage().saveAll();
        level.getDataStorage().unloadAll();
        assertEquals(Set.of(c), FloodlightLightData.get(level).projection(s2));
    }
}
