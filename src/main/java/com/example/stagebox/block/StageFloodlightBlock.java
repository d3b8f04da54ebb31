/*
 * Defines a floodlight block that faces one horizontal direction and comes in four size tiers
 * sharing one class. The tier picks the outline shape set and carries a range and beam spread,
 * which tier() exposes to other code. The block draws no model and creates a
 * StageFloodlightBlockEntity at each position. On the server, a new placement marks the speaker
 * wire network changed, and a placement or turn queues a lighting update. Removal calls lighting
 * removal, device-data cleanup and the network mark in that order, then the superclass removal.
 */
package com.example.stagebox.block;

import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.floodlight.StageFloodlightLighting;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.mojang.serialization.MapCodec;

import java.util.Map;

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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StageFloodlightBlock extends HorizontalDirectionalBlock implements EntityBlock {
    // Size variants: registry suffix, light range and beam spread.
    public enum Tier {
        /**
         * STANDARD has an empty suffix, so its registry name gets no extra ending. Each larger
         * tier raises both range and spread, for example from 24 to 32 blocks and 10 to 13 degrees
         * going to LARGE.
         */
        STANDARD("", 24.0, 10.0),
        LARGE("_large", 32.0, 13.0),
        XL("_xl", 42.0, 16.0),
        MEGA("_mega", 56.0, 19.0);

        public final String suffix;
        public final double range;
        public final double spreadDegrees;

        Tier(String suffix, double range, double spreadDegrees) {
            this.suffix = suffix;
            this.range = range;
            this.spreadDegrees = spreadDegrees;
        }
    }

    /**
     * This shared codec always rebuilds a STANDARD block, so the constructor swaps in a tier-aware
     * codec for the other tiers.
     */
    public static final MapCodec<StageFloodlightBlock> CODEC = simpleCodec(StageFloodlightBlock::new);
    /**
     * ACTIVE starts false in the default state, and nothing in this class sets it.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * Each map is keyed by facing and built once from one set of boxes in 1/16-block units;
     * getShape picks the entry for the state's FACING.
     */
    private static final Map<Direction, VoxelShape> STANDARD_SHAPES = StageDecorBlock.horizontalShapes(Block.box(1, 0, 1, 15, 15, 15));
    private static final Map<Direction, VoxelShape> LARGE_SHAPES = StageDecorBlock.horizontalShapes(Shapes.or(Block.box(1.0, 0.0, 2.0, 15.0, 3.0, 14.0),
            Block.box(1.0, 4.0, 6.0, 15.0, 6.0, 10.0),
            Block.box(1.0, 6.0, 6.0, 3.0, 13.0, 10.0),
            Block.box(13.0, 6.0, 6.0, 15.0, 13.0, 10.0),
            Block.box(2.5, 5.0, 2.5, 13.5, 15.0, 14.6)));
    private static final Map<Direction, VoxelShape> XL_SHAPES = StageDecorBlock.horizontalShapes(Shapes.or(Block.box(0.5, 0.0, 1.5, 15.5, 3.0, 14.5),
            Block.box(0.5, 4.0, 5.5, 15.5, 6.0, 10.5),
            Block.box(0.5, 6.0, 5.5, 2.7, 14.0, 10.5),
            Block.box(13.3, 6.0, 5.5, 15.5, 14.0, 10.5),
            Block.box(1.7, 5.0, 1.7, 14.3, 15.6, 15.3)));
    private static final Map<Direction, VoxelShape> MEGA_SHAPES = StageDecorBlock.horizontalShapes(Shapes.or(Block.box(0.0, 0.0, 1.0, 16.0, 3.3, 15.0),
            Block.box(0.0, 4.0, 5.0, 16.0, 6.3, 11.0),
            Block.box(0.0, 6.0, 5.0, 2.0, 14.0, 11.0),
            Block.box(14.0, 6.0, 5.0, 16.0, 14.0, 11.0),
            Block.box(1.0, 4.8, 0.8, 15.0, 16.0, 15.8)));

    private final Tier tier;
    private final MapCodec<StageFloodlightBlock> codec;

    public StageFloodlightBlock(BlockBehaviour.Properties properties) {
        this(properties, Tier.STANDARD);
    }

    public StageFloodlightBlock(BlockBehaviour.Properties properties, Tier tier) {
        super(properties);
        this.tier = tier;
        // Non-standard tiers need a codec that recreates the block with the same tier.
        codec = tier == Tier.STANDARD ? CODEC : simpleCodec(p -> new StageFloodlightBlock(p, tier));
        // A fresh state faces NORTH and is inactive until placement or other code changes it.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false));
    }

    public Tier tier() {
        return tier;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return codec;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StageFloodlightBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces back toward the placer; a player looking north places a floodlight
        // facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // INVISIBLE stops the block model from being drawn, although the outline shape still
        // applies.
        return RenderShape.INVISIBLE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The switch covers every Tier with no default, so adding a tier without a matching shape
        // map fails to compile.
        return (switch (tier) {
            case STANDARD -> STANDARD_SHAPES;
            case LARGE -> LARGE_SHAPES;
            case XL -> XL_SHAPES;
            case MEGA -> MEGA_SHAPES;
        }).get(state.getValue(FACING));
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into a rotation of FACING, so it goes through rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
        super.onPlace(state, level, pos, previous, moving);
        // A different previous block means a real placement and not a state change on the same
        // block, so only then is the network marked.
        if (!level.isClientSide && !state.is(previous.getBlock())) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        // A FACING change also requeues lighting, so a turned floodlight is re-lit, while a change
        // to ACTIVE alone skips the queue.
        if (!level.isClientSide && (!state.is(previous.getBlock())
                || state.getValue(FACING) != previous.getValue(FACING))) {
            StageFloodlightLighting.queue(level, pos);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // This cleanup runs only when another block replaces this one, not when the floodlight
        // just changes state.
        if (!level.isClientSide && !state.is(next.getBlock())) {
            StageFloodlightLighting.remove(level, pos);
            StageBoxDeviceData.onBlockRemoved(level, StageBoxDeviceId.Kind.FLOODLIGHT, pos);
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        super.onRemove(state, level, pos, next, moving);
    }
}
