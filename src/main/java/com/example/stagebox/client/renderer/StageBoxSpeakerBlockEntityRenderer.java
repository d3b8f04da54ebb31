/*
 * A speaker block entity renderer with an empty constructor and an empty render method, so it adds
 * no vertices to any buffer in any frame.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

// The block model draws the cabinet and its glow, so nothing is drawn here.
public class StageBoxSpeakerBlockEntityRenderer implements BlockEntityRenderer<StageBoxSpeakerBlockEntity> {
    public StageBoxSpeakerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            StageBoxSpeakerBlockEntity speaker,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
    }
}
