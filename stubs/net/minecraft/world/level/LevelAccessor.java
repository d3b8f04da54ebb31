// Stand-in for the Minecraft/Forge API (not part of StageBox): read/write access to a level (what chunk and level events hand out).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public interface LevelAccessor extends LevelReader {
    boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }
}
