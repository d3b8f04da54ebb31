/*
 * A decoration block whose only behaviour is its facing and shape. Each Kind lists pixel boxes for
 * a north-facing block, and the constructor merges them and turns them into one VoxelShape per
 * horizontal facing. The results are stored in a map that getShape reads by FACING. The codec is
 * built per instance from a factory, so a block made for a Kind decodes back with that same Kind.
 * The package-private constructor lets other code in this package pass its own factory and boxes.
 */
package com.example.stagebox.block;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StageDecorBlock extends HorizontalDirectionalBlock {
    // Boxes in pixels for a block facing north; other facings are rotated about the block centre.
    public enum Kind {
        /**
         * Each array holds minX, minY, minZ, maxX, maxY and maxZ in pixels from 0 to 16, in the
         * order that horizontalShapes passes them to Block.box.
         */
        ARRAY_RIG_BAR(new double[]{0, 12, 6, 16, 16, 10}),
        RIGGING_CHAIN(new double[]{7, 0, 7, 9, 16, 9}),
        RIGGING_SHACKLE(new double[]{5, 4, 6, 11, 16, 10}),
        TRUSS_BASE_PLATE(new double[]{0, 0, 0, 16, 2, 16}),
        STAGE_DECK(new double[]{0, 0, 0, 16, 8, 16}),
        /**
         * Two boxes: a half-height slab over the whole block, plus a raised upper half on the
         * south half (Z 8 to 16) of a north-facing block. The raised half turns with the facing.
         */
        STAGE_STEPS(new double[]{0, 0, 0, 16, 8, 16}, new double[]{0, 8, 8, 16, 16, 16}),
        STAGE_CABLE_GUARD(new double[]{0, 0, 3, 16, 3, 13}),
        STAGE_FLIGHT_CASE(new double[]{1, 0, 2, 15, 12, 14});

        private final double[][] boxes;

        Kind(double[]... boxes) {
            this.boxes = boxes;
        }
    }

    private final MapCodec<? extends StageDecorBlock> codec;
    private final Map<Direction, VoxelShape> shapes;

    public StageDecorBlock(BlockBehaviour.Properties properties, Kind kind) {
        // The factory captures this same Kind, so a block rebuilt through the codec gets the same
        // boxes again.
        this(properties, p -> new StageDecorBlock(p, kind), kind.boxes);
    }

    StageDecorBlock(BlockBehaviour.Properties properties,
            Function<BlockBehaviour.Properties, ? extends StageDecorBlock> factory, double[]... northBoxes) {
        super(properties);
        // The codec is per instance, built from the factory that was given, instead of from one
        // static field.
        this.codec = simpleCodec(factory);
        // All four shapes are built once in the constructor, so getShape is only a map lookup.
        this.shapes = horizontalShapes(northBoxes);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return codec;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING only ever holds one of the four horizontal directions, so the lookup always finds
        // a shape.
        return shapes.get(state.getValue(FACING));
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    // Shapes for each horizontal facing, from pixel boxes given for north.
    private static Map<Direction, VoxelShape> horizontalShapes(double[]... northBoxes) {
        // The shape starts empty and each box is OR-ed in. Several boxes merge into one shape, and
        // a Kind with no boxes would stay empty.
        VoxelShape north = Shapes.empty();
        for (double[] b : northBoxes) {
            north = Shapes.or(north, Block.box(b[0], b[1], b[2], b[3], b[4], b[5]));
        }
        return horizontalShapes(north);
    }

    // Shapes for each horizontal facing, turned about the block centre from the shape for north.
    static Map<Direction, VoxelShape> horizontalShapes(VoxelShape north) {
        // An EnumMap with exactly four keys, NORTH, EAST, SOUTH and WEST, which are the only
        // values FACING can take.
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        for (Direction facing : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            VoxelShape shape = Shapes.empty();
            // toAabbs gives boxes in block units from 0 to 1, so each flip below is written as 1
            // minus a coordinate.
            for (AABB b : north.toAabbs()) {
                shape = Shapes.or(shape, switch (facing) {
                    // A quarter turn: the new X is 1 minus the old Z and the new Z is the old X.
                    // ARRAY_RIG_BAR (X 0 to 16, Z 6 to 10) becomes X 6 to 10, Z 0 to 16, so the
                    // bar runs along Z.
                    case EAST -> Shapes.box(1 - b.maxZ, b.minY, b.minX, 1 - b.minZ, b.maxY, b.maxX);
                    // A half turn mirrors both X and Z. The STAGE_STEPS top box at Z 8 to 16 moves
                    // to Z 0 to 8.
                    case SOUTH -> Shapes.box(1 - b.maxX, b.minY, 1 - b.maxZ, 1 - b.minX, b.maxY, 1 - b.minZ);
                    // The quarter turn the other way: the new X is the old Z and the new Z is 1
                    // minus the old X.
                    case WEST -> Shapes.box(b.minZ, b.minY, 1 - b.maxX, b.maxZ, b.maxY, 1 - b.minX);
                    // NORTH keeps the boxes exactly as they were given.
                    default -> Shapes.create(b);
                });
            }
            shapes.put(facing, shape);
        }
        return shapes;
    }
}
