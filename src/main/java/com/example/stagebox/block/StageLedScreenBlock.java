/*
 * Treats each screen as a one-block module that joins edge-adjacent screens with the same facing
 * into a group. A breadth-first fill over the four in-plane neighbours (sideways along
 * getHorizontalDirection, plus up and down) finds each group, capped at MAX_LINKED_SCREENS.
 * compareModuleOrder makes the root the lowest module, then the one furthest toward the low end of
 * the sideways axis. Clicking resolves the root, from the entity's cached group info when present,
 * and opens the root entity's menu with both positions sent to the client. Placement, turning and
 * removal invalidate the group cache; removal also clears device data and leftover part blocks.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.mojang.serialization.MapCodec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class StageLedScreenBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<StageLedScreenBlock> CODEC = simpleCodec(StageLedScreenBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * In this class WIDTH_BLOCKS and HEIGHT_BLOCKS only size the 3 by 2 area that
     * removeLegacyParts scans.
     */
    public static final int WIDTH_BLOCKS = 3;
    public static final int HEIGHT_BLOCKS = 2;
    /**
     * Caps how many modules one fill collects, 16384; a larger group is cut short, which
     * hasUnvisitedConnectedScreens can detect.
     */
    public static final int MAX_LINKED_SCREENS = 8192 * 2;
    /**
     * Span of one module, added to max minus min so group width and height count inclusively.
     */
    public static final int TILE_BLOCKS = 1;

    /**
     * Every shape query returns this full cube whatever the facing.
     */
    private static final VoxelShape FULL_BLOCK_SHAPE = Shapes.block();

    public StageLedScreenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageLedScreenBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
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
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCellShape(state.getValue(FACING));
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCellShape(state.getValue(FACING));
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getCellShape(state.getValue(FACING));
    }

    @Override
    public VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCellShape(state.getValue(FACING));
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty occlusion shape keeps the screen from hiding the faces of neighbouring blocks.
        return Shapes.empty();
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        // Only the server opens the menu; the client just reports success.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            Direction facing = state.getValue(FACING);
            // Cached group info spares a flood fill; without it, findGroupRoot walks the group to
            // find the root.
            StageLedScreenBlockEntity.LedScreenGroupInfo groupInfo =
                    level.getBlockEntity(pos) instanceof StageLedScreenBlockEntity entity
                            ? entity.getCachedGroupInfo()
                            : null;
            BlockPos rootPos = groupInfo == null
                    ? findGroupRoot(level, pos, facing)
                    : groupInfo.rootPos();
            // The menu always belongs to the root's entity even when another module was clicked;
            // openedPos records which one was clicked.
            if (level.getBlockEntity(rootPos) instanceof StageLedScreenBlockEntity entity) {
                // An immutable copy is needed because pos may be mutable and is captured by
                // lambdas that run later.
                BlockPos openedPos = pos.immutable();
                serverPlayer.openMenu(
                        new SimpleMenuProvider(
                                (containerId, inventory, menuPlayer) -> entity.createMenuForOpenedPos(containerId, inventory, openedPos),
                                entity.getDisplayName()
                        ),
                        (FriendlyByteBuf buf) -> {
                            // The root is written before the clicked position, and the client-side
                            // reader has to read them in this order.
                            buf.writeBlockPos(rootPos);
                            buf.writeBlockPos(openedPos);
                        }
                );
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (!level.isClientSide && !state.is(oldState.getBlock())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        // Unlike the network mark, this runs on both sides, and only for a new placement or a
        // change of FACING.
        if (!state.is(oldState.getBlock())
                || oldState.hasProperty(FACING) && state.getValue(FACING) != oldState.getValue(FACING)) {
            StageLedScreenBlockEntity.invalidateGroupCache(level, pos, state.getValue(FACING));
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Device cleanup, legacy cleanup and cache invalidation run on both sides;
        // removeLegacyParts returns early on the client by itself.
        if (!state.is(newState.getBlock())) {
            StageBoxDeviceData.onBlockRemoved(level, StageBoxDeviceId.Kind.LED_SCREEN, pos);
            removeLegacyParts(level, pos, state);
            // The removed state's FACING is used because the new state may be another block
            // without that property.
            StageLedScreenBlockEntity.invalidateGroupCache(level, pos, state.getValue(FACING));
            if (!level.isClientSide) {
                StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    /**
     * The sideways axis of the screen plane is clockwise from the facing; facing NORTH gives EAST,
     * so columns grow eastward.
     */
    public static Direction getHorizontalDirection(Direction facing) {
        return facing.getClockWise();
    }

    /**
     * Returns yaw in degrees for a facing; NORTH and any vertical direction give 0.
     */
    public static float getYRotation(Direction direction) {
        return switch (direction) {
            case EAST -> 90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }

    /**
     * The facing is ignored; every cell is a full cube.
     */
    public static VoxelShape getCellShape(Direction facing) {
        return FULL_BLOCK_SHAPE;
    }

    /**
     * An unloaded position counts as not matching, so a fill stops at unloaded chunks instead of
     * reading them.
     */
    public static boolean isMatchingMain(Level level, BlockPos pos, Direction facing) {
        if (!level.hasChunkAt(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        return state.is(StageBox.STAGE_LED_SCREEN.get())
                && state.hasProperty(FACING)
                && state.getValue(FACING) == facing;
    }

    /**
     * True when some connected module sorts before mainPos, meaning mainPos is not the root.
     */
    public static boolean hasPreviousScreen(Level level, BlockPos mainPos, Direction facing) {
        BlockPos rootPos = findGroupRoot(level, mainPos, facing);
        return !rootPos.equals(mainPos);
    }

    /**
     * Linear scan for the minimum under compareModuleOrder; starting from mainPos means an empty
     * result, when mainPos is no matching screen, returns mainPos itself.
     */
    public static BlockPos findGroupRoot(Level level, BlockPos mainPos, Direction facing) {
        List<BlockPos> connected = collectConnectedScreens(level, mainPos, facing);
        BlockPos root = mainPos;
        for (BlockPos candidate : connected) {
            if (compareModuleOrder(candidate, root, facing) < 0) {
                root = candidate;
            }
        }
        return root;
    }

    /**
     * Sorted root first: rows bottom to top, then columns along the sideways axis. The list is
     * empty if rootPos is not a matching screen.
     */
    public static List<BlockPos> collectGroup(Level level, BlockPos rootPos, Direction facing) {
        List<BlockPos> screens = collectConnectedScreens(level, rootPos, facing);
        screens.sort((first, second) -> compareModuleOrder(first, second, facing));
        return screens;
    }

    public static boolean hasUnvisitedConnectedScreens(Level level, List<BlockPos> visibleScreens, Direction facing) {
        // A list below the cap came from a fill that finished, so nothing can be left unvisited;
        // only a capped list needs the neighbour check.
        if (visibleScreens.size() < MAX_LINKED_SCREENS) {
            return false;
        }

        // Copied into a set for constant-time lookups while checking every module's four
        // neighbours.
        Set<BlockPos> visible = new HashSet<>();
        for (BlockPos pos : visibleScreens) {
            visible.add(pos.immutable());
        }

        Direction horizontal = getHorizontalDirection(facing);
        for (BlockPos pos : visibleScreens) {
            if (isUnvisitedConnectedScreen(level, visible, pos.relative(horizontal, 1), facing)
                    || isUnvisitedConnectedScreen(level, visible, pos.relative(horizontal.getOpposite(), 1), facing)
                    || isUnvisitedConnectedScreen(level, visible, pos.above(1), facing)
                    || isUnvisitedConnectedScreen(level, visible, pos.below(1), facing)) {
                return true;
            }
        }
        return false;
    }

    /**
     * xOffset moves along the sideways axis and yOffset moves up; facing NORTH, offsets (2, 1)
     * from (0, 64, 0) give (2, 65, 0).
     */
    public static BlockPos getCellPos(BlockPos mainPos, Direction facing, int xOffset, int yOffset) {
        return mainPos.relative(getHorizontalDirection(facing), xOffset).above(yOffset);
    }

    /**
     * Projects the offset onto the sideways axis; facing SOUTH, that axis is WEST (stepX -1), so a
     * module 3 blocks west of the root is in column 3.
     */
    public static int getModuleColumn(BlockPos rootPos, BlockPos modulePos, Direction facing) {
        Direction horizontal = getHorizontalDirection(facing);
        int dx = modulePos.getX() - rootPos.getX();
        int dz = modulePos.getZ() - rootPos.getZ();
        return dx * horizontal.getStepX() + dz * horizontal.getStepZ();
    }

    public static int getModuleRow(BlockPos rootPos, BlockPos modulePos) {
        return modulePos.getY() - rootPos.getY();
    }

    public static int getGroupWidthBlocks(BlockPos rootPos, List<BlockPos> group, Direction facing) {
        if (group.isEmpty()) {
            return TILE_BLOCKS;
        }

        // Starting min and max at 0 always counts the root's own column; columns 0, 1 and 2 give 2
        // - 0 + 1 = 3, and an empty list gives 1.
        int minColumn = 0;
        int maxColumn = 0;
        for (BlockPos pos : group) {
            int column = getModuleColumn(rootPos, pos, facing);
            minColumn = Math.min(minColumn, column);
            maxColumn = Math.max(maxColumn, column);
        }
        return maxColumn - minColumn + TILE_BLOCKS;
    }

    public static int getGroupHeightBlocks(BlockPos rootPos, List<BlockPos> group) {
        if (group.isEmpty()) {
            return TILE_BLOCKS;
        }

        // Rows are handled the same way as columns: rows -1 to 1 relative to the root give a
        // height of 3.
        int minRow = 0;
        int maxRow = 0;
        for (BlockPos pos : group) {
            int row = getModuleRow(rootPos, pos);
            minRow = Math.min(minRow, row);
            maxRow = Math.max(maxRow, row);
        }
        return maxRow - minRow + TILE_BLOCKS;
    }

    private static List<BlockPos> collectConnectedScreens(Level level, BlockPos startPos, Direction facing) {
        List<BlockPos> result = new ArrayList<>();
        // A start that is not a matching screen yields an empty list, which findGroupRoot and
        // collectGroup rely on.
        if (!isMatchingMain(level, startPos, facing)) {
            return result;
        }

        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        // Stored immutably because callers may pass a mutable position, which must not change
        // while it is held in the set and queue.
        BlockPos immutableStart = startPos.immutable();
        queue.add(immutableStart);
        visited.add(immutableStart);

        Direction horizontal = getHorizontalDirection(facing);
        // The cap is checked before each dequeue, so the result never exceeds MAX_LINKED_SCREENS;
        // positions still queued are dropped.
        while (!queue.isEmpty() && result.size() < MAX_LINKED_SCREENS) {
            BlockPos current = queue.removeFirst();
            result.add(current);

            addConnectedCandidate(level, queue, visited, current.relative(horizontal, 1), facing);
            addConnectedCandidate(level, queue, visited, current.relative(horizontal.getOpposite(), 1), facing);
            addConnectedCandidate(level, queue, visited, current.above(1), facing);
            addConnectedCandidate(level, queue, visited, current.below(1), facing);
        }

        return result;
    }

    private static void addConnectedCandidate(
            Level level,
            ArrayDeque<BlockPos> queue,
            Set<BlockPos> visited,
            BlockPos candidate,
            Direction facing
    ) {
        BlockPos pos = candidate.immutable();
        // visited is updated first, so non-matching positions are recorded too and each position
        // is tested at most once per fill.
        if (visited.add(pos) && isMatchingMain(level, pos, facing)) {
            queue.add(pos);
        }
    }

    private static boolean isUnvisitedConnectedScreen(
            Level level,
            Set<BlockPos> visible,
            BlockPos candidate,
            Direction facing
    ) {
        BlockPos immutable = candidate.immutable();
        return !visible.contains(immutable) && isMatchingMain(level, immutable, facing);
    }

    private static int compareModuleOrder(BlockPos first, BlockPos second, Direction facing) {
        // Orders by Y, then by the sideways coordinate, then raw X and Z as tie-breaks, so the
        // ordering is total and the sort is deterministic.
        int y = Integer.compare(first.getY(), second.getY());
        if (y != 0) {
            return y;
        }

        Direction horizontal = getHorizontalDirection(facing);
        int firstColumn = moduleSideCoordinate(first, horizontal);
        int secondColumn = moduleSideCoordinate(second, horizontal);
        int column = Integer.compare(firstColumn, secondColumn);
        if (column != 0) {
            return column;
        }

        int x = Integer.compare(first.getX(), second.getX());
        if (x != 0) {
            return x;
        }
        return Integer.compare(first.getZ(), second.getZ());
    }

    private static int moduleSideCoordinate(BlockPos pos, Direction horizontal) {
        // Absolute coordinate along the sideways axis; for WEST this is -x, so a larger x sorts
        // earlier.
        return pos.getX() * horizontal.getStepX() + pos.getZ() * horizontal.getStepZ();
    }

    // Clears part blocks left over from the old multi-block screen layout.
    private static void removeLegacyParts(Level level, BlockPos pos, BlockState state) {
        // Only the server removes blocks, and a state without FACING gives no layout to scan.
        if (level.isClientSide || !state.hasProperty(FACING)) {
            return;
        }

        Direction facing = state.getValue(FACING);
        for (int y = 0; y < HEIGHT_BLOCKS; y++) {
            for (int x = 0; x < WIDTH_BLOCKS; x++) {
                // Offset (0, 0) is the screen's own position, which is being removed already.
                if (x == 0 && y == 0) {
                    continue;
                }

                BlockPos partPos = getCellPos(pos, facing, x, y);
                BlockState partState = level.getBlockState(partPos);
                // A part is removed only when its facing and both offsets match this cell, so
                // parts belonging to another screen stay.
                if (partState.is(StageBox.STAGE_LED_SCREEN_PART.get())
                        && partState.getValue(StageLedScreenPartBlock.FACING) == facing
                        && partState.getValue(StageLedScreenPartBlock.X_OFFSET) == x
                        && partState.getValue(StageLedScreenPartBlock.Y_OFFSET) == y) {
                    level.removeBlock(partPos, false);
                }
            }
        }
    }
}
