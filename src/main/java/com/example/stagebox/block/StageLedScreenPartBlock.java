/*
 * Defines a state-only block with no behaviour beyond its properties: a horizontal FACING plus a
 * column and row offset. The offset ranges come from StageLedScreenBlock.WIDTH_BLOCKS and
 * HEIGHT_BLOCKS.
 */
package com.example.stagebox.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

// Cell of the old 3x2 LED screen layout; nothing places it, but it stays registered so old worlds load.
public class StageLedScreenPartBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Valid values run from 0 to WIDTH_BLOCKS - 1, so changing that constant changes the set of
     * states this block can hold and read back.
     */
    public static final IntegerProperty X_OFFSET = IntegerProperty.create("x_offset", 0, StageLedScreenBlock.WIDTH_BLOCKS - 1);
    public static final IntegerProperty Y_OFFSET = IntegerProperty.create("y_offset", 0, StageLedScreenBlock.HEIGHT_BLOCKS - 1);

    public StageLedScreenPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is the north-facing cell at offset 0, 0.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(X_OFFSET, 0)
                .setValue(Y_OFFSET, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, X_OFFSET, Y_OFFSET);
    }
}
