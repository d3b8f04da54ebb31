/*
 * Makes a two-block speaker. The main block holds the block entity, the horizontal FACING and an
 * ACTIVE flag. A companion part block sits one step counter-clockwise of FACING. Placement is
 * refused unless that spot is replaceable. onPlace then puts the part there, and onRemove removes
 * it under the shared pair-removal flag in StageBoxSpeakerPartBlock, so breaking either half takes
 * both. Ticking is server-only, either half opens the same menu through openSpeakerMenu, and
 * placing or removing the block reports the position to StageBoxSpeakerWireNetwork.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class StageBoxSpeakerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<StageBoxSpeakerBlock> CODEC = simpleCodec(StageBoxSpeakerBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public StageBoxSpeakerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false));
    }

    /**
     * getPartPos and getMainPos are inverses for the same facing. Example: with facing NORTH the
     * part is one block WEST of the main, and getMainPos steps EAST back.
     */
    public static BlockPos getPartPos(BlockPos mainPos, Direction facing) {
        return mainPos.relative(facing.getCounterClockWise());
    }

    public static BlockPos getMainPos(BlockPos partPos, Direction facing) {
        return partPos.relative(facing.getClockWise());
    }

    /**
     * Returns the point on the shared edge of the two halves at mid-height. Example: main at x=10
     * facing NORTH gives side WEST and x = 10 + 0.5 - 0.5 = 10.0, the boundary between blocks 9
     * and 10.
     */
    public static Vec3 getSpeakerCenter(BlockPos mainPos, Direction facing) {
        Direction side = facing.getCounterClockWise();
        return new Vec3(
                mainPos.getX() + 0.5 + side.getStepX() * 0.5,
                mainPos.getY() + 0.5,
                mainPos.getZ() + 0.5 + side.getStepZ() * 0.5);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos partPos = getPartPos(context.getClickedPos(), facing);
        // Returning null cancels placement, so a speaker is never placed by a player where its
        // part cannot go.
        if (!context.getLevel().getBlockState(partPos).canBeReplaced(context)) {
            return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as a rotation of FACING and goes through rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageBoxSpeakerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type
    ) {
        // The client gets no ticker, and neither does another block entity type. The casts below
        // hold because the type was just matched.
        if (level.isClientSide || type != StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get()) {
            return null;
        }
        return (BlockEntityTicker<T>) (BlockEntityTicker<StageBoxSpeakerBlockEntity>)
                StageBoxSpeakerBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        openSpeakerMenu(level, pos, player);
        // Reports success on both sides so the client plays the interaction; the menu itself opens
        // only on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Does nothing unless on the server, the player is a ServerPlayer and the block entity at
     * mainPos is a speaker entity. This lets the part block call it with a computed main position.
     */
    public static void openSpeakerMenu(Level level, BlockPos mainPos, Player player) {
        if (!level.isClientSide
                && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(mainPos) instanceof StageBoxSpeakerBlockEntity speaker) {
            StageBoxSpeakerMenu.open(serverPlayer, speaker, mainPos, false);
        }
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // State-only changes, such as toggling ACTIVE, leave the part alone and do not touch the
        // wire network.
        if (level.isClientSide || state.is(oldState.getBlock())) {
            return;
        }

        Direction facing = state.getValue(FACING);
        BlockPos partPos = getPartPos(pos, facing);
        BlockState partState = level.getBlockState(partPos);
        Block partBlock = StageBox.STAGEBOX_SPEAKER_PART.get();
        // The part is placed only if the spot does not already hold a part and is replaceable.
        // Placement that skips getStateForPlacement can therefore leave a speaker without its
        // part.
        if (!partState.is(partBlock) && partState.canBeReplaced()) {
            level.setBlock(partPos, partBlock.defaultBlockState().setValue(StageBoxSpeakerPartBlock.FACING, facing),
                    Block.UPDATE_ALL);
        }
        StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            Direction facing = state.getValue(FACING);
            BlockPos partPos = getPartPos(pos, facing);
            BlockState partState = level.getBlockState(partPos);
            // Only a part with the same facing, that is this speaker's own, is removed.
            // beginPairRemoval returns false when the part's onRemove started this removal.
            // Example: a player breaks the part, the part sets the flag and destroys the main, and
            // here the flag is already set, so the part is not removed a second time.
            if (partState.is(StageBox.STAGEBOX_SPEAKER_PART.get())
                    && partState.getValue(StageBoxSpeakerPartBlock.FACING) == facing
                    && StageBoxSpeakerPartBlock.beginPairRemoval()) {
                try {
                    // removeBlock drops no items; the speaker item comes from the main block's own
                    // break.
                    level.removeBlock(partPos, false);
                } finally {
                    // In finally, so the static flag is cleared even if the removal throws;
                    // otherwise later pair removals would be skipped.
                    StageBoxSpeakerPartBlock.endPairRemoval();
                }
            }
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
