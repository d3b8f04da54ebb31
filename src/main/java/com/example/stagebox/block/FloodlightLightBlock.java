/*
 * An invisible helper block with no outline or hitbox that carries a FloodlightLightBlockEntity.
 * Its codec rebuilds it from its block properties alone, and it has no facing or other state of
 * its own.
 */
package com.example.stagebox.block;

import com.example.stagebox.block.entity.FloodlightLightBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FloodlightLightBlock extends Block implements EntityBlock {
    /**
     * simpleCodec needs only a constructor that takes Properties, which is all this block has.
     */
    public static final MapCodec<FloodlightLightBlock> CODEC = simpleCodec(FloodlightLightBlock::new);

    public FloodlightLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    // The marker block entity lets a chunk load find and reconcile stray helpers.
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FloodlightLightBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips the baked block model, so the helper is never drawn as a block.
        return RenderShape.INVISIBLE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With an empty shape there is no outline to aim at. The default collision shape is
        // derived from this one, so nothing collides with the helper either.
        return Shapes.empty();
    }
}
