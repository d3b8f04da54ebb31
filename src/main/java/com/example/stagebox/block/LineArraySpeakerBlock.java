/*
 * Speaker cabinet block whose outline and collision both come from its
 * LineArraySpeakerBlockEntity, so the shape can differ per cabinet rather than per block state. It
 * keeps a FACING set at placement and a TILT property that placement leaves at 0, and rotation and
 * mirroring change FACING only.
 */
package com.example.stagebox.block;

import com.example.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class LineArraySpeakerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<LineArraySpeakerBlock> CODEC = simpleCodec(LineArraySpeakerBlock::new);
    // Legacy tilt in 5° steps (pitch = -TILT * 5); kept so older worlds load. New cabinets use the transform.
    public static final IntegerProperty TILT = IntegerProperty.create("tilt", 0, 18);

    public LineArraySpeakerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default TILT 0 means no pitch; the range 0..18 covers pitch 0 down to -90 degrees, since
        // 18 * 5 = 90.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(TILT, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LineArraySpeakerBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placer, and TILT stays at its default.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TILT);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The standard block model pass draws nothing for this block.
        return RenderShape.INVISIBLE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline and collision use the same cabinetShape call, so what a player targets matches
        // what they bump into.
        return cabinetShape(level, pos);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return cabinetShape(level, pos);
    }

    private static VoxelShape cabinetShape(BlockGetter level, BlockPos pos) {
        // Falls back to a full cube when the position holds no cabinet entity; otherwise the shape
        // is whatever getLocalCollision returns.
        return level.getBlockEntity(pos) instanceof LineArraySpeakerBlockEntity cabinet
                ? cabinet.getLocalCollision()
                : Shapes.block();
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; TILT is left as it is.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
