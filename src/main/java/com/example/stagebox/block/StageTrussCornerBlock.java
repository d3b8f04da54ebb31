/*
 * Makes a decor block like the straight truss, but it passes StageDecorBlock two six-number box
 * arrays along with its own constructor as factory.
 */
package com.example.stagebox.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class StageTrussCornerBlock extends StageDecorBlock {
    public StageTrussCornerBlock(BlockBehaviour.Properties properties) {
        super(properties, StageTrussCornerBlock::new,
                new double[]{1, 1, 0, 15, 15, 15}, new double[]{1, 1, 1, 16, 15, 15});
    }
}
