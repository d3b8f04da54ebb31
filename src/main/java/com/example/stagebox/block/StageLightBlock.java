/*
 * Makes a light fixture with a block entity. Its state holds a horizontal FACING, an ATTACHMENT
 * taken from the clicked face (any of six directions) and an ACTIVE flag. The block model is
 * invisible, and the outline and collision box is chosen by ATTACHMENT so it touches the
 * supporting block. On the server, placement and removal report to StageBoxSpeakerWireNetwork, and
 * removal also tells StageBoxDeviceData that a device of kind LASER or DISCO is gone, according to
 * the light type.
 */
package com.example.stagebox.block;

import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.light.StageLightType;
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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// The renderer draws the whole body, turned by FACING and by the attached face (UP floor, DOWN ceiling, sides wall).
public class StageLightBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Unlike FACING this allows UP and DOWN, since a fixture can hang from a ceiling or stand on a
     * floor.
     */
    public static final DirectionProperty ATTACHMENT = DirectionProperty.create("attachment");
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    private static final VoxelShape FLOOR_SHAPE = Block.box(2, 0, 2, 14, 14, 14);
    private static final VoxelShape CEILING_SHAPE = Block.box(2, 2, 2, 14, 16, 14);
    private static final VoxelShape NORTH_WALL_SHAPE = Block.box(2, 2, 2, 14, 14, 16);
    private static final VoxelShape SOUTH_WALL_SHAPE = Block.box(2, 2, 0, 14, 14, 14);
    private static final VoxelShape WEST_WALL_SHAPE = Block.box(2, 2, 2, 16, 14, 14);
    private static final VoxelShape EAST_WALL_SHAPE = Block.box(0, 2, 2, 14, 14, 14);

    private final StageLightType lightType;
    private final MapCodec<StageLightBlock> codec;

    public StageLightBlock(BlockBehaviour.Properties properties, StageLightType lightType) {
        super(properties);
        this.lightType = lightType;
        // simpleCodec only supplies properties, so the lambda keeps this block's light type.
        this.codec = simpleCodec(p -> new StageLightBlock(p, lightType));
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ATTACHMENT, Direction.UP)
                .setValue(ACTIVE, false));
    }

    public StageLightType getLightType() {
        return lightType;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return codec;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageLightBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the top of a block gives ATTACHMENT UP, the floor case; clicking a side face
        // gives that face's direction, the wall case.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(ATTACHMENT, context.getClickedFace());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ATTACHMENT, ACTIVE);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // INVISIBLE means no block model is drawn, so what shows is up to the block entity's
        // renderer.
        return RenderShape.INVISIBLE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape sits against the block the fixture is attached to.
        return switch (state.getValue(ATTACHMENT)) {
            // DOWN means placed under a block, so the box reaches y=16. NORTH means placed on a
            // block's north face, so the box reaches z=16, the side toward that block.
            case DOWN -> CEILING_SHAPE;
            case NORTH -> NORTH_WALL_SHAPE;
            case SOUTH -> SOUTH_WALL_SHAPE;
            case WEST -> WEST_WALL_SHAPE;
            case EAST -> EAST_WALL_SHAPE;
            // Covers UP, the floor case, which sits on y=0.
            default -> FLOOR_SHAPE;
        };
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Both directions are turned so the fixture stays against its rotated support. Rotation
        // leaves UP and DOWN unchanged.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)))
                .setValue(ATTACHMENT, rotation.rotate(state.getValue(ATTACHMENT)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes a rotation, and through rotate it reaches ATTACHMENT too.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
        super.onPlace(state, level, pos, previous, moving);
        if (!level.isClientSide && !state.is(previous.getBlock())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (!level.isClientSide && !state.is(next.getBlock())) {
            // Every light type other than LASER is reported as DISCO.
            StageBoxDeviceData.onBlockRemoved(level, lightType == StageLightType.LASER
                    ? StageBoxDeviceId.Kind.LASER
                    : StageBoxDeviceId.Kind.DISCO, pos);
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        super.onRemove(state, level, pos, next, moving);
    }
}
