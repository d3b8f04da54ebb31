/*
 * Invisible wing block that fills the two cells beside a DJ controller, so the desk has hit boxes
 * and click targets across its full width. Each wing stores the controller's FACING and its own
 * SIDE, from which getMainPos recovers the main position; isValidPart then checks that the main
 * block exists and faces the same way. Clicks on a valid wing open the controller's menu, and
 * removing a wing passes to DjControllerBlock.onPartRemoved, which destroys the whole desk.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DjControllerPartBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<Side> SIDE = EnumProperty.create("side", Side.class);

    public DjControllerPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The controller sets both properties when it places a wing, so these defaults are only
        // starting values.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SIDE, Side.LEFT));
    }

    // LEFT and RIGHT as seen by a player standing in front of the controller.
    public enum Side implements StringRepresentable {
        LEFT("left", -1),
        RIGHT("right", 1);

        private final String name;
        private final int lateralOffset;

        Side(String name, int lateralOffset) {
            this.name = name;
            this.lateralOffset = lateralOffset;
        }

        public int lateralOffset() {
            return lateralOffset;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SIDE);
    }

    public static BlockPos getMainPos(BlockPos partPos, Direction facing, Side side) {
        // Inverse of getPartPos, stepping back by the negated offset: a LEFT wing at (1,64,0)
        // facing NORTH maps to (0,64,0).
        return partPos.relative(DjControllerBlock.getLateralDirection(facing), -side.lateralOffset());
    }

    public static boolean isValidPart(Level level, BlockPos partPos, BlockState partState, BlockPos controllerPos) {
        if (!partState.is(StageBox.DJ_CONTROLLER_PART.get())) {
            return false;
        }
        Direction facing = partState.getValue(FACING);
        Side side = partState.getValue(SIDE);
        // False when the derived main position is not the given one or lies in an unloaded chunk;
        // otherwise the block there must be a controller with the wing's FACING.
        if (!getMainPos(partPos, facing, side).equals(controllerPos) || !level.hasChunkAt(controllerPos)) {
            return false;
        }
        BlockState mainState = level.getBlockState(controllerPos);
        return mainState.getBlock() instanceof DjControllerBlock
                && mainState.getValue(DjControllerBlock.FACING) == facing;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return DjControllerBlock.getCellShape(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        BlockPos mainPos = getMainPos(pos, state.getValue(FACING), state.getValue(SIDE));
        // A stale wing passes the click on instead of opening a menu.
        if (!isValidPart(level, pos, state, mainPos)) {
            return InteractionResult.PASS;
        }
        DjControllerBlock.openMenu(level, mainPos, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Only a real block change on the server starts the teardown; state-only updates are
        // ignored.
        if (!level.isClientSide && !state.is(next.getBlock())) {
            DjControllerBlock.onPartRemoved(level, pos, state);
        }
        super.onRemove(state, level, pos, next, moving);
    }
}
