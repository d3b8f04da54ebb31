// Stand-in for the Minecraft/Forge API (not part of StageBox): a chunk column of a level (view on the level's storage).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public abstract BlockState getBlockState(BlockPos pos);

    @Override
    @Nullable
    public abstract BlockEntity getBlockEntity(BlockPos pos);

    public void setUnsaved(boolean unsaved) {
    }
}
