/*
 * Draws a line-array speaker block entity as two baked models, cabinet and rigging, which share
 * one pose so they move as a unit. render builds that pose in a fixed order: turn about the block
 * centre to match the block's FACING, then offset by the LineArrayTransform from
 * FixtureEditorScreen.preview, then yaw, pitch and roll about a pivot on the cabinet. renderModel
 * then draws each model untinted into the entity-solid buffer on the block atlas.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.LineArraySpeakerBlock;
import com.example.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.example.stagebox.client.screen.FixtureEditorScreen;
import com.example.stagebox.linearray.LineArrayTransform;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;

public final class LineArraySpeakerBlockEntityRenderer
        implements BlockEntityRenderer<LineArraySpeakerBlockEntity> {

    public static final ResourceLocation CABINET = StageBox.id("block/line_array_cabinet");
    public static final ResourceLocation RIGGING = StageBox.id("block/line_array_rigging");

    public LineArraySpeakerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(LineArraySpeakerBlockEntity speaker, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = speaker.getBlockState();
        LineArrayTransform transform = FixtureEditorScreen.preview(speaker);
        pose.pushPose();
        pose.translate(0.5D, 0.0D, 0.5D);
        // The translate before and after moves the block centre to the origin, so the FACING turn
        // spins the model in place; e.g. a facing whose yRot is 90 gives a 90 degree turn.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - state.getValue(LineArraySpeakerBlock.FACING).toYRot()));
        pose.translate(-0.5D, 0.0D, -0.5D);
        // The offset comes after the facing turn, so x and z are measured in the speaker's turned
        // frame rather than along world axes.
        pose.translate(transform.x(), transform.y(), transform.z());
        // Rotate around the cabinet's pivot point on its front face
        pose.translate(0.5D, 0.96875D, 0.8125D);
        // With PoseStack, the last rotation multiplied in acts on vertices first, so roll applies
        // to the model first, then pitch, then yaw; yaw is negated before use.
        pose.mulPose(Axis.YP.rotationDegrees(-transform.yaw()));
        pose.mulPose(Axis.XP.rotationDegrees(transform.pitch()));
        pose.mulPose(Axis.ZP.rotationDegrees(transform.roll()));
        // Undoing the pivot translate makes all three rotations turn about the pivot instead of
        // the block corner.
        pose.translate(-0.5D, -0.96875D, -0.8125D);
        renderModel(CABINET, speaker, pose, buffers, light, overlay);
        // Drawing the rigging with the same pose as the cabinet keeps the two models aligned at
        // any transform.
        renderModel(RIGGING, speaker, pose, buffers, light, overlay);
        pose.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(LineArraySpeakerBlockEntity speaker) {
        // Returning true keeps the speaker drawn when its block is out of view, since the
        // transform can move the cabinet away from its own block.
        return true;
    }

    private static void renderModel(ResourceLocation id, LineArraySpeakerBlockEntity speaker,
                                    PoseStack pose, MultiBufferSource buffers,
                                    int light, int overlay) {
        Minecraft client = Minecraft.getInstance();
        // The model is looked up by the id with an empty variant string, and each call repeats the
        // lookup.
        BakedModel model = client.getModelManager().getModel(new ModelResourceLocation(id, ""));
        // A colour of 1, 1, 1 leaves the model's textures untinted.
        client.getBlockRenderer().getModelRenderer().renderModel(
                pose.last(),
                buffers.getBuffer(RenderType.entitySolid(InventoryMenu.BLOCK_ATLAS)),
                speaker.getBlockState(),
                model,
                1.0F, 1.0F, 1.0F,
                light,
                overlay
        );
    }
}
