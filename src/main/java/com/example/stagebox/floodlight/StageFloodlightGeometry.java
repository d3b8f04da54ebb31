/*
 * Beam geometry for floodlights. origin gives the start point above the block centre, and
 * direction combines the block facing with the yaw and pitch settings into a unit vector. trace
 * walks the blocks along a segment and stops at the first collision or unloaded chunk. Yaw 0 on a
 * block with toYRot 0 and pitch 0 gives (0, 0, 1), and positive pitch raises y.
 */
package com.example.stagebox.floodlight;

import com.example.stagebox.StageBox;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;

public final class StageFloodlightGeometry {
    public static final double RANGE = 24.0D;
    public static final double SPREAD = Math.tan(Math.toRadians(10.0D));

    private StageFloodlightGeometry() {
    }

    public static Vec3 origin(BlockPos pos) {
        return Vec3.atLowerCornerOf(pos).add(0.5D, 0.625D, 0.5D);
    }

    public static Vec3 direction(Direction facing, StageFloodlightSettings settings) {
        double yaw = Math.toRadians(facing.toYRot() + settings.yawDegrees());
        double pitch = Math.toRadians(settings.pitchDegrees());
        double horizontal = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * horizontal, Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /**
     * traverseBlocks continues while the callback returns null and stops at the first non-null
     * point. If nothing is hit, the fallback returns end. complete is a one-element array because
     * the lambda cannot assign a local.
     */
    public static TraceResult trace(ServerLevel level, BlockPos source, Vec3 start, Vec3 end) {
        boolean[] complete = {true};
        Vec3 hit = BlockGetter.traverseBlocks(start, end, source, (sourcePos, pos) -> {
            // The floodlight block itself never blocks its own beam.
            if (pos.equals(sourcePos)) {
                return null;
            }
            if (!StageFloodlightLighting.usable(level, pos) || level.isOutsideBuildHeight(pos)) {
                // An unloaded chunk inside the build height leaves the trace incomplete
                if (!level.isOutsideBuildHeight(pos)) {
                    complete[0] = false;
                }
                // The beam stops where the segment enters the block's full cube, or at the start
                // if the clip misses.
                BlockHitResult boundary = Shapes.block().clip(start, end, pos);
                return boundary == null ? start : boundary.getLocation();
            }
            BlockState state = level.getBlockState(pos);
            // Floodlight light blocks are passed through so a source's own helpers never shorten
            // its rays.
            if (state.is(StageBox.FLOODLIGHT_LIGHT.get())) {
                return null;
            }
            BlockHitResult collision = state.getCollisionShape(level, pos, CollisionContext.empty()).clip(start, end, pos);
            // Blocks with no collision along the segment, such as air, return null and the walk
            // continues.
            return collision == null ? null : collision.getLocation();
        }, ignored -> end);
        return new TraceResult(hit, complete[0]);
    }

    public record TraceResult(Vec3 end, boolean complete) {
    }
}
