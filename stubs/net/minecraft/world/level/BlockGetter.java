// Stand-in for the Minecraft/Forge API (not part of StageBox): read access to block states and block entities, plus the voxel ray walk.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    // Visits every block cell the segment from -> to passes through, in order (Amanatides-Woo grid walk).
    // The first non-null visitor result is returned; onMiss when none (or when from equals to).
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> onMiss) {
        if (from.equals(to)) {
            return onMiss.apply(context);
        }
        // Extend both ends by a tiny amount so cells touched exactly at the end points are visited.
        double startX = from.x - (to.x - from.x) * 1.0E-7D;
        double startY = from.y - (to.y - from.y) * 1.0E-7D;
        double startZ = from.z - (to.z - from.z) * 1.0E-7D;
        double endX = to.x + (to.x - from.x) * 1.0E-7D;
        double endY = to.y + (to.y - from.y) * 1.0E-7D;
        double endZ = to.z + (to.z - from.z) * 1.0E-7D;

        int x = (int) Math.floor(startX);
        int y = (int) Math.floor(startY);
        int z = (int) Math.floor(startZ);
        T result = visitor.apply(context, new BlockPos(x, y, z));
        if (result != null) {
            return result;
        }

        double dx = endX - startX;
        double dy = endY - startY;
        double dz = endZ - startZ;
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double maxX = deltaX * (stepX > 0 ? 1.0D - fraction(startX) : fraction(startX));
        double maxY = deltaY * (stepY > 0 ? 1.0D - fraction(startY) : fraction(startY));
        double maxZ = deltaZ * (stepZ > 0 ? 1.0D - fraction(startZ) : fraction(startZ));

        while (maxX <= 1.0D || maxY <= 1.0D || maxZ <= 1.0D) {
            if (maxX < maxY) {
                if (maxX < maxZ) {
                    x += stepX;
                    maxX += deltaX;
                } else {
                    z += stepZ;
                    maxZ += deltaZ;
                }
            } else if (maxY < maxZ) {
                y += stepY;
                maxY += deltaY;
            } else {
                z += stepZ;
                maxZ += deltaZ;
            }
            result = visitor.apply(context, new BlockPos(x, y, z));
            if (result != null) {
                return result;
            }
        }
        return onMiss.apply(context);
    }

    private static double fraction(double value) {
        return value - Math.floor(value);
    }
}
