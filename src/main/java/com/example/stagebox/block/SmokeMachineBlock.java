/*
 * Directional smoke machine with a SmokeMachineBlockEntity and an ACTIVE state. The client ticks
 * the block entity through getTicker, while the server keeps the speaker wire network informed. A
 * new machine, a turned machine and a removed one each mark the network changed, and removal also
 * clears the SMOKE device data stored for the position.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.SmokeMachineBlockEntity;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

// Smoke leaves the front (FACING); the speaker wire attaches at the back.
public final class SmokeMachineBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<SmokeMachineBlock> CODEC = simpleCodec(SmokeMachineBlock::new);
    /**
     * ACTIVE defaults to false and is not changed in this class.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * A fixed box 14 by 14 pixels across and 10 tall, set one pixel in from each side and the same
     * for every facing.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 10, 15);

    public SmokeMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmokeMachineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the client ticks; on the server, or for another block entity type, null is returned
        // and no ticker is installed.
        if (!level.isClientSide || type != StageBox.SMOKE_MACHINE_BLOCK_ENTITY.get()) {
            return null;
        }
        // The double cast adapts the ticker typed to SmokeMachineBlockEntity to the caller's T,
        // which the type check above has already matched.
        return (BlockEntityTicker<T>) (BlockEntityTicker<SmokeMachineBlockEntity>) SmokeMachineBlockEntity::clientTick;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front, where smoke leaves, faces the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns, and the wire side moves with it.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
        super.onPlace(state, level, pos, previous, moving);
        // The wire side follows FACING, so a turned machine changes the network too.
        if (!level.isClientSide && (!state.is(previous.getBlock())
                || state.getValue(FACING) != previous.getValue(FACING))) {
            // Example: a new machine, or one whose FACING goes from NORTH to EAST, marks the
            // network; an ACTIVE flip with the same facing does not.
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (!level.isClientSide && !state.is(next.getBlock())) {
            // Device data for the position is dropped before the network is marked, and both
            // happen only when the block itself changes, not on state updates.
            StageBoxDeviceData.onBlockRemoved(level, StageBoxDeviceId.Kind.SMOKE, pos);
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        // The base call, which discards the block entity, runs after these hooks.
        super.onRemove(state, level, pos, next, moving);
    }
}
