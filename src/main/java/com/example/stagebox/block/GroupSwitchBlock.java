/*
 * Horizontal switch block with a GroupSwitchBlockEntity and an ON state. Placement turns its front
 * toward the player, and rotation and mirroring move only FACING. A server-side use either toggles
 * the switch through the block entity or opens GroupSwitchMenu for it.
 */
package com.example.stagebox.block;

import com.example.stagebox.block.entity.GroupSwitchBlockEntity;
import com.example.stagebox.menu.GroupSwitchMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// Wires attach on every side except FACING.
public final class GroupSwitchBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<GroupSwitchBlock> CODEC = simpleCodec(GroupSwitchBlock::new);
    /**
     * ON defaults to false and is not set anywhere in this class.
     */
    public static final BooleanProperty ON = BooleanProperty.create("on");

    /**
     * A fixed box, 12 pixels wide, 14 tall and 12 deep, centred on the cell and the same for every
     * facing.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 14, 14);

    public GroupSwitchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ON, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // Hands back the shared CODEC, which rebuilds the block from its properties alone.
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GroupSwitchBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's horizontal direction, so the front faces the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ON);
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation turns FACING only and keeps ON as it is.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Nothing happens on the client, for a non-server player, or when the position holds no
        // GroupSwitchBlockEntity; both the menu and the toggle need the server player.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof GroupSwitchBlockEntity groupSwitch) {
            // Sneak-use links groups; a plain use flips the switch.
            if (serverPlayer.isShiftKeyDown()) {
                GroupSwitchMenu.open(serverPlayer, groupSwitch);
            } else {
                groupSwitch.toggle(serverPlayer);
            }
        }
        // Success is returned on both sides even when no action ran, so the click counts as
        // handled.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
