/*
 * Runs a three-block DJ desk: this main block holds FACING, ACTIVE and the block entity, and two
 * invisible DjControllerPartBlock wings fill the cells beside it on the lateral row. Item
 * placement checks both wing cells, onPlace fills them through ensureCollisionParts, and removing
 * either the main block or a wing tears the whole desk down. The static REMOVING set keeps the two
 * onRemove hooks from calling each other. Static geometry helpers map between main, wing and wire
 * positions so the speaker wire network can tell which controller a wire touches, and a use on any
 * desk cell opens the speaker menu through openMenu.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.DjControllerBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.mojang.serialization.MapCodec;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import net.minecraft.world.level.block.RenderShape;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class DjControllerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    private static final List<DjControllerPartBlock.Side> MAIN_ROW_WINGS =
            List.of(DjControllerPartBlock.Side.LEFT, DjControllerPartBlock.Side.RIGHT);
    // One cell of the desk, and the whole three-block model (relative to the main block).
    private static final VoxelShape CELL_SHAPE_NS = Block.box(0, 0, 2, 16, 6, 14);
    /**
     * For facings on the Z axis the row runs along X, so the NS cell fills X and is trimmed to
     * 2..14 on Z; the EW shapes swap the two axes.
     */
    private static final VoxelShape CELL_SHAPE_EW = Block.box(2, 0, 0, 14, 6, 16);
    /**
     * The model spans -16..32 on the row axis, which is the main cell plus one block to each side,
     * and is 8 pixels tall.
     */
    private static final VoxelShape MODEL_SHAPE_NS = Block.box(-16, 0, 2, 32, 8, 14);
    private static final VoxelShape MODEL_SHAPE_EW = Block.box(2, 0, -16, 14, 8, 32);
    // Positions whose removal is already taking its partner blocks with it.
    private static final Set<BlockPos> REMOVING = new HashSet<>();

    private final DjControllerVariant variant;
    private final MapCodec<DjControllerBlock> codec;

    public DjControllerBlock(BlockBehaviour.Properties properties, DjControllerVariant variant) {
        super(properties);
        this.variant = variant;
        // A per-instance codec is built so that decoding recreates a block of this same variant,
        // which the properties alone do not carry.
        this.codec = simpleCodec(p -> new DjControllerBlock(p, variant));
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false));
    }

    public DjControllerVariant getVariant() {
        return variant;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return codec;
    }

    // ── Geometry ─────────────────────────────────────────────────────────────

    // The row runs this way: a player facing the controller's front has it on the right.
    public static Direction getLateralDirection(Direction facing) {
        // Example: facing NORTH gives WEST, so with LEFT = -1 and RIGHT = +1 the LEFT wing sits
        // one block east of the main block and the RIGHT wing one block west.
        return facing.getCounterClockWise();
    }

    public static Iterable<DjControllerPartBlock.Side> getMainRowWings() {
        return MAIN_ROW_WINGS;
    }

    public static BlockPos getPartPos(BlockPos mainPos, Direction facing, DjControllerPartBlock.Side side) {
        return mainPos.relative(getLateralDirection(facing), side.lateralOffset());
    }

    public static BlockPos getSideWirePos(BlockPos mainPos, Direction facing, DjControllerPartBlock.Side side) {
        // Side wire cells lie one block beyond the wing, two from the main block: a main at
        // (0,64,0) facing NORTH has its LEFT wire cell at (2,64,0) and its RIGHT one at (-2,64,0).
        return getPartPos(mainPos, facing, side).relative(getLateralDirection(facing), side.lateralOffset());
    }

    public static BlockPos getBottomWirePos(BlockPos mainPos, Direction facing, int lateralOffset) {
        // Offset 0 is the cell under the main block; a side's lateral offset gives the cell under
        // that wing.
        return mainPos.relative(getLateralDirection(facing), lateralOffset).below();
    }

    // Must stay the exact inverse of getSideWirePos and getBottomWirePos.
    @Nullable
    public static BlockPos findConnectedMain(Level level, BlockPos wirePos, Direction wireToNeighbor) {
        // Returns the main position for a wire at wirePos that faces wireToNeighbor, or null when
        // the neighbour is unloaded, is not part of a desk, or is reached from a cell that is not
        // one of its wire cells.
        BlockPos neighborPos = wirePos.relative(wireToNeighbor);
        if (!level.hasChunkAt(neighborPos)) {
            return null;
        }
        BlockState neighborState = level.getBlockState(neighborPos);
        // A main block accepts a wire only from directly below; a wire beside it, in front of it
        // or behind it gets null.
        if (neighborState.getBlock() instanceof DjControllerBlock) {
            Direction facing = neighborState.getValue(FACING);
            return wirePos.equals(getBottomWirePos(neighborPos, facing, 0)) ? neighborPos.immutable() : null;
        }
        if (!neighborState.is(StageBox.DJ_CONTROLLER_PART.get())) {
            return null;
        }
        Direction facing = neighborState.getValue(DjControllerPartBlock.FACING);
        DjControllerPartBlock.Side side = neighborState.getValue(DjControllerPartBlock.SIDE);
        BlockPos mainPos = DjControllerPartBlock.getMainPos(neighborPos, facing, side);
        // Stale wings, whose main block is gone or faces another way, are rejected here.
        if (!DjControllerPartBlock.isValidPart(level, neighborPos, neighborState, mainPos)) {
            return null;
        }
        // A wing accepts the wire cell beyond it on the row or the cell below it: a LEFT wing at
        // (1,64,0) of a NORTH desk matches (2,64,0) or (1,63,0).
        if (wirePos.equals(getSideWirePos(mainPos, facing, side))
                || wirePos.equals(getBottomWirePos(mainPos, facing, side.lateralOffset()))) {
            return mainPos.immutable();
        }
        return null;
    }

    public static VoxelShape getCellShape(Direction facing) {
        return facing.getAxis() == Direction.Axis.Z ? CELL_SHAPE_NS : CELL_SHAPE_EW;
    }

    public static VoxelShape getModelShape(Direction facing) {
        return facing.getAxis() == Direction.Axis.Z ? MODEL_SHAPE_NS : MODEL_SHAPE_EW;
    }

    // ── Wings ────────────────────────────────────────────────────────────────

    public static void ensureCollisionParts(Level level, BlockPos mainPos, BlockState mainState) {
        // Places missing wings around a controller. It is called from onPlace on a new placement
        // or a facing change, and it acts only on the server and only for a controller state.
        if (level.isClientSide || !(mainState.getBlock() instanceof DjControllerBlock)) {
            return;
        }
        Direction facing = mainState.getValue(FACING);
        for (DjControllerPartBlock.Side side : MAIN_ROW_WINGS) {
            BlockPos partPos = getPartPos(mainPos, facing, side);
            if (!level.hasChunkAt(partPos)) {
                continue;
            }
            BlockState current = level.getBlockState(partPos);
            // A wing already bound to this main block is kept, and a cell that cannot be replaced
            // is left alone, so a desk can stand with a wing missing rather than overwrite a
            // block.
            if (DjControllerPartBlock.isValidPart(level, partPos, current, mainPos) || !current.canBeReplaced()) {
                continue;
            }
            level.setBlock(partPos, StageBox.DJ_CONTROLLER_PART.get().defaultBlockState()
                    .setValue(DjControllerPartBlock.FACING, facing)
                    .setValue(DjControllerPartBlock.SIDE, side), Block.UPDATE_ALL);
        }
    }

    // A wing went: the controller goes with it (and takes the other wing).
    static void onPartRemoved(Level level, BlockPos partPos, BlockState partState) {
        Direction facing = partState.getValue(DjControllerPartBlock.FACING);
        BlockPos mainPos = DjControllerPartBlock.getMainPos(partPos, facing, partState.getValue(DjControllerPartBlock.SIDE));
        // A main block already in REMOVING is being torn down and is removing this wing itself, so
        // returning here breaks the loop between the two onRemove hooks.
        if (REMOVING.contains(mainPos) || !level.hasChunkAt(mainPos)) {
            return;
        }
        BlockState mainState = level.getBlockState(mainPos);
        if (!(mainState.getBlock() instanceof DjControllerBlock) || mainState.getValue(FACING) != facing) {
            return;
        }
        BlockPos immutablePart = partPos.immutable();
        // The wing's position goes into REMOVING before the main block is destroyed, so the main
        // block's onRemove skips this wing and removes only the other one. destroyBlock with true
        // drops the controller's items, and the finally clears the entry even if destruction
        // throws.
        REMOVING.add(immutablePart);
        try {
            level.destroyBlock(mainPos, true);
        } finally {
            REMOVING.remove(immutablePart);
        }
    }

    // ── Block behaviour ──────────────────────────────────────────────────────

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DjControllerBlockEntity(pos, state);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the client ticks the controller; on the server, or for any other block entity type,
        // no ticker is installed.
        if (!level.isClientSide || type != StageBox.DJ_CONTROLLER_BLOCK_ENTITY.get()) {
            return null;
        }
        // The double cast adapts a ticker typed to the controller's entity to the caller's T,
        // which the type check above has already matched.
        return (BlockEntityTicker<T>) (BlockEntityTicker<DjControllerBlockEntity>)
                (tickerLevel, pos, tickerState, controller) -> DjControllerBlockEntity.clientTick(controller);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection().getOpposite();
        Level level = context.getLevel();
        // Placement is refused with null when either wing cell cannot be replaced in this context,
        // so an item placement needs room for both wings; the wings themselves are placed later,
        // by onPlace.
        for (DjControllerPartBlock.Side side : MAIN_ROW_WINGS) {
            BlockPos partPos = getPartPos(context.getClickedPos(), facing, side);
            if (!level.getBlockState(partPos).canBeReplaced(context)) {
                return null;
            }
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This box covers only the main cell; the wing blocks supply the hit boxes for the other
        // two cells.
        return getCellShape(state.getValue(FACING));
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
        openMenu(level, pos, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    static void openMenu(Level level, BlockPos mainPos, Player player) {
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // The wire network search starts from the main position. The menu gets the first speaker
        // found, or null when none is wired, together with the controller position.
        List<StageBoxSpeakerBlockEntity> speakers = StageBoxSpeakerWireNetwork.findConnectedSpeakersFromDj(level, mainPos);
        StageBoxSpeakerMenu.open(serverPlayer, speakers.isEmpty() ? null : speakers.get(0), mainPos, true);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
        super.onPlace(state, level, pos, previous, moving);
        if (level.isClientSide) {
            return;
        }
        // placed is true only when the block itself changed, so an ACTIVE flip on an existing
        // controller leaves it false. Wings are refreshed on a placement or a facing change, while
        // the wire network is marked as changed only on a new placement.
        boolean placed = !state.is(previous.getBlock());
        if (placed || previous.getValue(FACING) != state.getValue(FACING)) {
            ensureCollisionParts(level, pos, state);
        }
        if (placed) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (!level.isClientSide && !state.is(next.getBlock())) {
            // With the main position in REMOVING, each wing's onRemove finds its main block in the
            // set and returns instead of destroying it a second time; the finally clears the entry
            // afterwards.
            BlockPos mainPos = pos.immutable();
            REMOVING.add(mainPos);
            try {
                Direction facing = state.getValue(FACING);
                for (DjControllerPartBlock.Side side : MAIN_ROW_WINGS) {
                    BlockPos partPos = getPartPos(pos, facing, side);
                    // A wing is removed only if it is not already being removed (a wing that
                    // started the teardown is in REMOVING), its chunk is loaded, and it is a part
                    // with this desk's facing and side. removeBlock drops no items.
                    if (!REMOVING.contains(partPos) && level.hasChunkAt(partPos)
                            && level.getBlockState(partPos).is(StageBox.DJ_CONTROLLER_PART.get())
                            && level.getBlockState(partPos).getValue(DjControllerPartBlock.FACING) == facing
                            && level.getBlockState(partPos).getValue(DjControllerPartBlock.SIDE) == side) {
                        level.removeBlock(partPos, false);
                    }
                }
            } finally {
                REMOVING.remove(mainPos);
            }
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        super.onRemove(state, level, pos, next, moving);
    }
}
