/*
 * Makes a decor block whose constructor hands StageDecorBlock its own factory and one six-number
 * box array.
 */
package com.example.stagebox.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class StageTrussBlock extends StageDecorBlock {
    public StageTrussBlock(BlockBehaviour.Properties properties) {
        super(properties, StageTrussBlock::new, new double[]{1, 1, 0, 15, 15, 16});
    }
}
