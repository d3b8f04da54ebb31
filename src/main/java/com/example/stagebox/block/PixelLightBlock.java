/*
 * Plain block carrying a PixelLightBlockEntity, whose placement and removal feed two networks.
 * Only a real change of block on the server counts: it marks both the pixel light network's chunk
 * topology and the speaker wire network as changed. Removal also clears any device data stored for
 * the position.
 */
package com.example.stagebox.block;

import com.example.stagebox.block.entity.PixelLightBlockEntity;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.pixel.PixelLightNetworkManager;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class PixelLightBlock extends Block implements EntityBlock {
    public static final MapCodec<PixelLightBlock> CODEC = simpleCodec(PixelLightBlock::new);

    public PixelLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        // Returns the shared CODEC, built from properties alone.
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed pixel light gets its own block entity.
        return new PixelLightBlockEntity(pos, state);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
        super.onPlace(state, level, pos, previous, moving);
        // A state update on the same block skips both marks.
        if (!level.isClientSide && !state.is(previous.getBlock())) {
            PixelLightNetworkManager.markChunkTopologyChanged(level, pos);
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (!level.isClientSide && !state.is(next.getBlock())) {
            // Device ids of strips are root positions; this drops the data kept for a strip rooted here.
            StageBoxDeviceData.onBlockRemoved(level, StageBoxDeviceId.Kind.PIXEL_LIGHT, pos);
            // Device data is dropped before the networks are marked, and the base call, which
            // discards the block entity, comes last.
            PixelLightNetworkManager.markChunkTopologyChanged(level, pos);
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, pos);
        }
        super.onRemove(state, level, pos, next, moving);
    }
}
