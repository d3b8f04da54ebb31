/*
 * Makes a block entity with no fields or behaviour of its own. It only binds the
 * FLOODLIGHT_LIGHT_BLOCK_ENTITY type registered in StageBox to a position and state.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class FloodlightLightBlockEntity extends BlockEntity {
    public FloodlightLightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.FLOODLIGHT_LIGHT_BLOCK_ENTITY.get(), pos, state);
    }
}
