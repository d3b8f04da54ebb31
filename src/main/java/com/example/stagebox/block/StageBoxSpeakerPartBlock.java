/*
 * Makes the passive second half of the speaker, with only a horizontal FACING from which the main
 * block's position is derived. Using it opens the main speaker's menu. Breaking it on the server
 * destroys the main block with drops, guarded by a static flag shared with
 * StageBoxSpeakerBlock.onRemove so that the two removals stop after one round. A part whose main
 * is missing or faces another way only passes interactions and is removed alone.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class StageBoxSpeakerPartBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<StageBoxSpeakerPartBlock> CODEC = simpleCodec(StageBoxSpeakerPartBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    // Set while one half removes the other, so the two removals do not call each other again.
    private static boolean removingPair;

    public StageBoxSpeakerPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * Takes the flag only if it is free. Every caller that gets true must call endPairRemoval in a
     * finally block. The flag is static, so it is one for all levels.
     */
    static boolean beginPairRemoval() {
        if (removingPair) {
            return false;
        }
        removingPair = true;
        return true;
    }

    static void endPairRemoval() {
        removingPair = false;
    }

    /**
     * The main must be a speaker block with the same FACING, so a stray part, or one that happens
     * to sit beside another speaker, is not treated as paired.
     */
    public static boolean hasMatchingMain(Level level, BlockPos partPos, BlockState partState) {
        Direction facing = partState.getValue(FACING);
        BlockState mainState = level.getBlockState(StageBoxSpeakerBlock.getMainPos(partPos, facing));
        return mainState.is(StageBox.STAGEBOX_SPEAKER.get())
                && mainState.getValue(StageBoxSpeakerBlock.FACING) == facing;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        if (!hasMatchingMain(level, pos, state)) {
            // PASS lets the interaction fall through to other handling, such as using the held
            // item.
            return InteractionResult.PASS;
        }
        StageBoxSpeakerBlock.openSpeakerMenu(level, StageBoxSpeakerBlock.getMainPos(pos, state.getValue(FACING)), player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (!level.isClientSide && !state.is(oldState.getBlock())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            // An orphaned part skips this and is removed alone.
            if (hasMatchingMain(level, pos, state) && beginPairRemoval()) {
                try {
                    // The main block drops the speaker item.
                    level.destroyBlock(StageBoxSpeakerBlock.getMainPos(pos, state.getValue(FACING)), true);
                } finally {
                    endPairRemoval();
                }
            }
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
