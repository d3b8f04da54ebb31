package com.example.stagebox.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Decorative truss corner: a junction cube with one arm toward the front and one to the side. */
public final class StageTrussCornerBlock extends StageDecorBlock {
    public StageTrussCornerBlock(BlockBehaviour.Properties properties) {
        super(properties, StageTrussCornerBlock::new,
                new double[]{1, 1, 0, 15, 15, 15}, new double[]{1, 1, 1, 16, 15, 15});
    }
}
