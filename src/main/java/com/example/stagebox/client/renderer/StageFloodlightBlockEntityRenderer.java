/*
 * Draws a stage floodlight as four baked models (base, mount, head and lens) whose model ids
 * depend on the block's tier. One pushed pose gathers transforms step by step. The FACING turn
 * applies to all four models, then yaw is added before the mount and pitch before the head, so
 * each model picks up every transform that came before it. Yaw, pitch, colour and the active flag
 * come from FixtureEditorScreen.preview. When the floodlight is active, the lens is drawn at
 * raised block light and tinted with its colour.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageFloodlightBlock;
import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.client.screen.FixtureEditorScreen;
import com.example.stagebox.floodlight.StageFloodlightSettings;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;

public final class StageFloodlightBlockEntityRenderer implements BlockEntityRenderer<StageFloodlightBlockEntity> {

    public static final ResourceLocation BASE = StageBox.id("block/floodlight_base");
    public static final ResourceLocation HEAD = StageBox.id("block/floodlight_head");
    public static final ResourceLocation MOUNT = StageBox.id("block/floodlight_mount");
    public static final ResourceLocation LENS = StageBox.id("block/floodlight_lens");

    /**
     * The id is "block/floodlight_" followed by part and the tier's suffix; e.g. part "lens" gives
     * "block/floodlight_lens" plus that suffix.
     */
    public static ResourceLocation model(String part, StageFloodlightBlock.Tier tier) {
        return StageBox.id("block/floodlight_" + part + tier.suffix);
    }

    public StageFloodlightBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(StageFloodlightBlockEntity fixture, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = fixture.getBlockState();
        // This cast means the block entity must sit on a StageFloodlightBlock for the tier to be
        // read.
        StageFloodlightBlock.Tier tier = ((StageFloodlightBlock) state.getBlock()).tier();

        StageFloodlightSettings settings = FixtureEditorScreen.preview(fixture);
        pose.pushPose();
        pose.translate(0.5D, 0.0D, 0.5D);
        // The FACING turn works as in the speaker renderer: it spins about the block centre,
        // subtracting the facing's yRot from 180 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - state.getValue(StageFloodlightBlock.FACING).toYRot()));
        pose.translate(-0.5D, 0.0D, -0.5D);

        // Fixed post — block connection and central support stay rigid.
        renderModel(model("base", tier), fixture, pose, buffers, light, overlay, 0xFFFFFF);

        // Mounting arm receives yaw.
        pose.translate(0.5D, 0.0D, 0.5D);
        // The yaw turns about the vertical line through the block centre. No pose is popped after
        // it, so the head and lens inherit it.
        pose.mulPose(Axis.YP.rotationDegrees(-settings.yawDegrees()));
        pose.translate(-0.5D, 0.0D, -0.5D);
        renderModel(model("mount", tier), fixture, pose, buffers, light, overlay, 0xFFFFFF);

        // Head and lens pitch around the fixture's horizontal pivot.
        pose.translate(0.5D, 0.625D, 0.5D);
        // The pitch turns about the X axis through height 0.625 at the block centre. Because it
        // comes after the yaw, it tilts the head within the yawed frame.
        pose.mulPose(Axis.XP.rotationDegrees(settings.pitchDegrees()));
        pose.translate(-0.5D, -0.625D, -0.5D);
        renderModel(model("head", tier), fixture, pose, buffers, light, overlay, 0xFFFFFF);

        // When active, block light is raised to 12 while the world's sky light is kept; e.g. a
        // packed light with sky 15 becomes pack(12, 15). When inactive, the world light is used
        // unchanged.
        int lightColor = settings.active() ? LightTexture.pack(12, LightTexture.sky(light)) : light;
        // When inactive, the lens gets a fixed tint in place of the settings colour.
        int tint = settings.active() ? settings.colorRgb() : 0x30343A;
        renderModel(model("lens", tier), fixture, pose, buffers, lightColor, overlay, tint);
        // A single pop balances the single push, since the intermediate translates and rotations
        // were never pushed separately.
        pose.popPose();
    }

    private static void renderModel(ResourceLocation id, StageFloodlightBlockEntity fixture,
                                    PoseStack pose, MultiBufferSource buffers,
                                    int light, int overlay, int color) {
        Minecraft client = Minecraft.getInstance();
        BakedModel model = client.getModelManager().getModel(new ModelResourceLocation(id, ""));
        client.getBlockRenderer().getModelRenderer().renderModel(
                pose.last(),
                buffers.getBuffer(RenderType.entitySolid(InventoryMenu.BLOCK_ATLAS)),
                fixture.getBlockState(),
                model,
                (color >> 16 & 255) / 255.0F,
                (color >> 8 & 255) / 255.0F,
                (color & 255) / 255.0F,
                light,
                overlay
        );
    }

    @Override
    public boolean shouldRenderOffScreen(StageFloodlightBlockEntity fixture) {
        // Returning true keeps the floodlight drawn when its block is out of view.
        return true;
    }

    @Override
    public int getViewDistance() {
        // The floodlight is drawn up to 128 blocks away.
        return 128;
    }
}
