/*
 * Adds a second, translucent pass of a living entity's model, tinted by the spotlight highlight
 * colour from the client lighting helper and drawn with light it adjusts. Invisible entities and
 * highlights with zero alpha are skipped.
 */
package com.example.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public class TrackingSpotlightEntityLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public TrackingSpotlightEntityLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) {
            return;
        }
        int highlight = TrackingSpotlightClientLighting.getEntityHighlightColor(entity, partialTick);
        // The top byte of the ARGB highlight is its alpha; zero means there is nothing to tint.
        if ((highlight >>> 24) == 0) {
            return;
        }
        int light = TrackingSpotlightClientLighting.adjustPackedLight(entity, partialTick, packedLight);
        // The highlight is passed as the model's colour, so its alpha sets how strongly the
        // overlay pass shows over the normal render.
        this.getParentModel().renderToBuffer(
                poseStack,
                bufferSource.getBuffer(RenderType.entityTranslucent(this.getTextureLocation(entity))),
                light,
                OverlayTexture.NO_OVERLAY,
                highlight);
    }
}
