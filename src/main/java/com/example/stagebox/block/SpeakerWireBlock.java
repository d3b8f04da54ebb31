/*
 * Makes a six-way cable block whose six boolean state properties record, per side, whether the
 * neighbour in that direction accepts a wire. On placement connectsTo decides all six sides, and
 * when a neighbour changes updateShape recomputes only the side facing it. getShape joins a
 * central cube with one arm per connected side and caches each of the 64 possible combinations in
 * a static array indexed by a bitmask. On the server, placing or removing a wire (but not a change
 * of its connection flags) reports the position to StageBoxSpeakerWireNetwork.
 */
package com.example.stagebox.block;

import com.example.stagebox.StageBox;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// The colour is cosmetic: all wires conduct together.
public class SpeakerWireBlock extends Block {
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");
    /**
     * EnumMap keyed by every Direction, so lookups by direction in this class never return null.
     */
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = createPropertyMap();

    /**
     * A 4-pixel cube at the block centre; it is always part of the shape, even with no
     * connections.
     */
    private static final VoxelShape CORE_SHAPE = Block.box(6.0, 6.0, 6.0, 10.0, 10.0, 10.0);
    private static final Map<Direction, VoxelShape> ARM_SHAPES = createArmShapes();
    /**
     * 64 = 2^6, one slot per combination of the six connection flags. getShape fills each slot on
     * first use.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];

    private final DyeColor color;
    private final MapCodec<SpeakerWireBlock> codec;

    public SpeakerWireBlock(BlockBehaviour.Properties properties, DyeColor color) {
        super(properties);
        this.color = color;
        // simpleCodec only supplies properties, so the lambda captures this block's colour to
        // rebuild an equal block when decoding.
        this.codec = simpleCodec(p -> new SpeakerWireBlock(p, color));
        // The default state has every side unconnected; getStateForPlacement then sets the real
        // connections.
        BlockState state = stateDefinition.any();
        for (BooleanProperty property : PROPERTY_BY_DIRECTION.values()) {
            state = state.setValue(property, false);
        }
        registerDefaultState(state);
    }

    public DyeColor getColor() {
        return color;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withConnections(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    public BlockState updateShape(
            BlockState state,
            Direction direction,
            BlockState neighborState,
            LevelAccessor level,
            BlockPos pos,
            BlockPos neighborPos
    ) {
        // Only the side toward the changed neighbour is recomputed, and the other five flags are
        // kept, so a change on one side cannot clear a connection on another.
        return state.setValue(PROPERTY_BY_DIRECTION.get(direction), connectsTo(level, pos, direction));
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each connected side sets the bit at its Direction ordinal (DOWN 0, UP 1, NORTH 2, SOUTH
        // 3, WEST 4, EAST 5). Example: north and up connected gives 4 + 2 = 6.
        int index = 0;
        for (Direction direction : Direction.values()) {
            if (state.getValue(PROPERTY_BY_DIRECTION.get(direction))) {
                index |= 1 << direction.ordinal();
            }
        }
        VoxelShape shape = SHAPES[index];
        // On the first request for a combination, the shape is built as core plus the matching
        // arms and stored. The result depends only on the index, so building it again yields an
        // equal shape.
        if (shape == null) {
            shape = CORE_SHAPE;
            for (Direction direction : Direction.values()) {
                if ((index & (1 << direction.ordinal())) != 0) {
                    shape = Shapes.or(shape, ARM_SHAPES.get(direction));
                }
            }
            SHAPES[index] = shape;
        }
        return shape;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Only when the block type itself changes, not when only its connection flags change, and
        // only on the server.
        if (!level.isClientSide && !state.is(oldState.getBlock())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Notifies before super.onRemove, while the removed state is still at hand; a state-only
        // change is skipped.
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    private static BlockState withConnections(BlockState state, LevelAccessor level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), connectsTo(level, pos, direction));
        }
        return state;
    }

    /**
     * Decides whether the block one step in direction from wirePos accepts a wire from this side.
     * Any wire connects to any other wire regardless of colour, and the first matching rule below
     * wins.
     */
    public static boolean connectsTo(LevelAccessor level, BlockPos wirePos, Direction direction) {
        BlockPos neighborPos = wirePos.relative(direction);
        BlockState neighbor = level.getBlockState(neighborPos);
        Block block = neighbor.getBlock();
        if (block instanceof SpeakerWireBlock) {
            return true;
        }
        // Speakers, LED screens, smoke machines and spark fountains take the wire at their back only.
        if (neighbor.is(StageBox.STAGEBOX_SPEAKER.get())) {
            // direction points from the wire to the device, so FACING equal to it means the device
            // faces away and the wire touches its back. Example: a speaker north of the wire
            // facing NORTH connects; facing SOUTH it does not.
            return neighbor.getValue(StageBoxSpeakerBlock.FACING) == direction;
        }
        if (neighbor.is(StageBox.STAGEBOX_SPEAKER_PART.get())) {
            return neighbor.getValue(StageBoxSpeakerPartBlock.FACING) == direction;
        }
        if (neighbor.is(StageBox.STAGE_LED_SCREEN.get())) {
            return neighbor.getValue(StageLedScreenBlock.FACING) == direction;
        }
        if (block instanceof SmokeMachineBlock) {
            return neighbor.getValue(SmokeMachineBlock.FACING) == direction;
        }
        if (block instanceof SparkFountainBlock) {
            return neighbor.getValue(SparkFountainBlock.FACING) == direction;
        }
        // These light blocks accept a wire on any side.
        if (block instanceof StageLightBlock
                || block instanceof PixelLightBlock
                || block instanceof TrackingSpotlightBlock
                || block instanceof StageFloodlightBlock) {
            return true;
        }
        // A group switch takes wires on every side but its front.
        if (block instanceof GroupSwitchBlock) {
            // Refused only when the switch faces the wire. Example: the wire is east of the switch
            // (direction WEST), and the switch faces EAST, the opposite of WEST, so there is no
            // connection.
            return neighbor.getValue(GroupSwitchBlock.FACING) != direction.getOpposite();
        }
        // Last rule: the side connects when DjControllerBlock.findConnectedMain finds something
        // for this wire and side. That lookup needs a full Level, so with any other LevelAccessor
        // the result is false.
        return level instanceof Level realLevel
                && DjControllerBlock.findConnectedMain(realLevel, wirePos, direction) != null;
    }

    private static Map<Direction, BooleanProperty> createPropertyMap() {
        Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
        map.put(Direction.NORTH, NORTH);
        map.put(Direction.EAST, EAST);
        map.put(Direction.SOUTH, SOUTH);
        map.put(Direction.WEST, WEST);
        map.put(Direction.UP, UP);
        map.put(Direction.DOWN, DOWN);
        return map;
    }

    private static Map<Direction, VoxelShape> createArmShapes() {
        Map<Direction, VoxelShape> map = new EnumMap<>(Direction.class);
        // Each arm is 3 pixels thick, slightly thinner than the core, and runs from the core's
        // face to the block edge on its side.
        map.put(Direction.NORTH, Block.box(6.5, 6.5, 0.0, 9.5, 9.5, 6.0));
        map.put(Direction.SOUTH, Block.box(6.5, 6.5, 10.0, 9.5, 9.5, 16.0));
        map.put(Direction.WEST, Block.box(0.0, 6.5, 6.5, 6.0, 9.5, 9.5));
        map.put(Direction.EAST, Block.box(10.0, 6.5, 6.5, 16.0, 9.5, 9.5));
        map.put(Direction.DOWN, Block.box(6.5, 0.0, 6.5, 9.5, 6.0, 9.5));
        map.put(Direction.UP, Block.box(6.5, 10.0, 6.5, 9.5, 16.0, 9.5));
        return map;
    }
}
