/*
 * Draws the DJ controller from the animated model supplied by the reload listener, with bones
 * placed in the block's frame built from FACING and its lateral direction. Platter bones always
 * sample the ON_LOOP clip at the platter time, while the other bones sample the clip for the
 * controller's current phase at the clip time. Each cube in a bone is drawn as six quads on a
 * plain white sprite, tinted by its tint kind. Accent cubes switch colour and use full brightness
 * while the controller reports network playback.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.DjControllerBlock;
import com.example.stagebox.block.entity.DjControllerBlockEntity;
import com.example.stagebox.client.model.DjControllerAnimatedModelReloadListener;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class DjControllerBlockEntityRenderer implements BlockEntityRenderer<DjControllerBlockEntity> {
    /**
     * A plain white texture lets the vertex colour alone set each cube's shade.
     */
    private static final ResourceLocation MODEL_TEXTURE = ResourceLocation.withDefaultNamespace("block/white_concrete");
    /**
     * Model coordinates are in pixels; a cube 16 units wide spans one block after the scale below.
     */
    private static final float PIXEL = 1.0F / 16.0F;
    private static final int DARK_COLOR = 0x1B1C20;
    private static final int LIGHT_COLOR = 0xD8DCE2;
    private static final int ACCENT_ON_COLOR = 0x32F6FF;
    private static final int ACCENT_OFF_COLOR = 0x3A3F48;

    public DjControllerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(DjControllerBlockEntity controller, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        DjControllerAnimatedModelReloadListener.AnimatedModel model = DjControllerAnimatedModelReloadListener.INSTANCE.getModel();
        BlockState state = controller.getBlockState();
        // Nothing is drawn until the model has loaded, or if the block is not a DjControllerBlock;
        // the pattern binding supplies the block for its variant body colour.
        if (model.isEmpty() || !(state.getBlock() instanceof DjControllerBlock block)) {
            return;
        }
        Direction facing = state.getValue(DjControllerBlock.FACING);
        Direction lateral = DjControllerBlock.getLateralDirection(facing);

        DjControllerBlockEntity.DjControllerAnimationPhase phase = controller.getAnimationPhase();
        DjControllerAnimatedModelReloadListener.Clip clip = model.clip(phase.clipName());
        float clipTime = controller.getAnimationTimeSeconds(partialTick);
        DjControllerAnimatedModelReloadListener.Clip platterClip =
                model.clip(DjControllerBlockEntity.DjControllerAnimationPhase.ON_LOOP.clipName());
        float platterTime = controller.getPlatterPoseTimeSeconds(partialTick);

        boolean lit = controller.isNetworkPlaying();
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(MODEL_TEXTURE);
        // The cutout no-cull type draws faces from both sides, so face winding does not hide any
        // cube.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));

        // Push and pop keep the frame built below from leaking into the caller's pose.
        poseStack.pushPose();
        Matrix4f modelMatrix = poseStack.last().pose();
        // Moving to the centre of the block's base makes the axis change below turn the model
        // about the block centre.
        modelMatrix.translate(0.5F, 0.0F, 0.5F);
        // Model space: x along the row, y up, z toward the front.
        modelMatrix.mul(new Matrix4f(
                lateral.getStepX(), 0.0F, lateral.getStepZ(), 0.0F,
                0.0F, 1.0F, 0.0F, 0.0F,
                facing.getStepX(), 0.0F, facing.getStepZ(), 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F));
        // Scaling after the axis change keeps the rotation in block units while cube coordinates
        // stay in pixels.
        modelMatrix.scale(PIXEL, PIXEL, PIXEL);

        for (DjControllerAnimatedModelReloadListener.Bone bone : model.bones()) {
            // Platters use the ON_LOOP clip in every phase, sampled at their own time, so their
            // pose does not follow the phase change of the other bones.
            boolean platter = bone.name().startsWith("platter");
            DjControllerAnimatedModelReloadListener.Clip boneClip = platter ? platterClip : clip;
            // A clip missing from the model leaves the bone in its rest pose.
            DjControllerAnimatedModelReloadListener.BonePose pose = boneClip == null
                    ? DjControllerAnimatedModelReloadListener.BonePose.REST
                    : boneClip.sample(bone.name(), platter ? platterTime : clipTime);
            // Because JOML post-multiplies, a vertex is first moved so that the pivot becomes the
            // origin, then scaled and rotated (X, then Y, then Z), then moved back with the pose
            // offset added. For example, with pivot (8, 4, 8) and rotY 90, the point (16, 4, 8)
            // becomes (8, 0, 0), rotates to (0, 0, -8) and ends at (8, 4, 0).
            Matrix4f boneMatrix = new Matrix4f(modelMatrix)
                    .translate(bone.pivotX() + pose.posX(), bone.pivotY() + pose.posY(), bone.pivotZ() + pose.posZ())
                    .rotateZ((float) Math.toRadians(pose.rotZ()))
                    .rotateY((float) Math.toRadians(pose.rotY()))
                    .rotateX((float) Math.toRadians(pose.rotX()))
                    .scale(pose.scaleX(), pose.scaleY(), pose.scaleZ())
                    .translate(-bone.pivotX(), -bone.pivotY(), -bone.pivotZ());
            for (DjControllerAnimatedModelReloadListener.Cube cube : bone.cubes()) {
                int color = switch (cube.tint()) {
                    case BODY -> block.getVariant().getBodyColorRgb();
                    case DARK -> DARK_COLOR;
                    case LIGHT -> LIGHT_COLOR;
                    case ACCENT -> lit ? ACCENT_ON_COLOR : ACCENT_OFF_COLOR;
                };
                // Only accent cubes on a playing controller ignore world light; all other cubes
                // use the block's packed light.
                int light = cube.tint() == DjControllerAnimatedModelReloadListener.Tint.ACCENT && lit
                        ? LightTexture.FULL_BRIGHT
                        : packedLight;
                renderCube(consumer, boneMatrix, sprite, cube, color, light, packedOverlay);
            }
        }
        poseStack.popPose();
    }

    /**
     * Draws the axis-aligned box between the cube's two corners with the whole sprite on each
     * face; the colour is split into channels, so 0x32F6FF gives 50, 246, 255.
     */
    private static void renderCube(VertexConsumer consumer, Matrix4f matrix, TextureAtlasSprite sprite,
                                   DjControllerAnimatedModelReloadListener.Cube cube, int color, int light, int overlay) {
        float x1 = cube.x1();
        float y1 = cube.y1();
        float z1 = cube.z1();
        float x2 = cube.x2();
        float y2 = cube.y2();
        float z2 = cube.z2();
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        // Top, bottom, front (+z), back, right (+x), left.
        quad(consumer, matrix, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1, u0, v0, u1, v1, red, green, blue, light, overlay, 0, 1, 0);
        quad(consumer, matrix, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, u0, v0, u1, v1, red, green, blue, light, overlay, 0, -1, 0);
        quad(consumer, matrix, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, u0, v0, u1, v1, red, green, blue, light, overlay, 0, 0, 1);
        quad(consumer, matrix, x2, y1, z1, x1, y1, z1, x1, y2, z1, x2, y2, z1, u0, v0, u1, v1, red, green, blue, light, overlay, 0, 0, -1);
        quad(consumer, matrix, x2, y1, z2, x2, y1, z1, x2, y2, z1, x2, y2, z2, u0, v0, u1, v1, red, green, blue, light, overlay, 1, 0, 0);
        quad(consumer, matrix, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, u0, v0, u1, v1, red, green, blue, light, overlay, -1, 0, 0);
    }

    /**
     * The four corners take UVs (u0,v1), (u1,v1), (u1,v0), (u0,v0) in order and share one face
     * normal.
     */
    private static void quad(VertexConsumer consumer, Matrix4f matrix,
                             float xa, float ya, float za, float xb, float yb, float zb,
                             float xc, float yc, float zc, float xd, float yd, float zd,
                             float u0, float v0, float u1, float v1, int red, int green, int blue,
                             int light, int overlay, float normalX, float normalY, float normalZ) {
        vertex(consumer, matrix, xa, ya, za, u0, v1, red, green, blue, light, overlay, normalX, normalY, normalZ);
        vertex(consumer, matrix, xb, yb, zb, u1, v1, red, green, blue, light, overlay, normalX, normalY, normalZ);
        vertex(consumer, matrix, xc, yc, zc, u1, v0, red, green, blue, light, overlay, normalX, normalY, normalZ);
        vertex(consumer, matrix, xd, yd, zd, u0, v0, red, green, blue, light, overlay, normalX, normalY, normalZ);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v,
                               int red, int green, int blue, int light, int overlay,
                               float normalX, float normalY, float normalZ) {
        // Alpha is fixed at 255, so the tint can never make cubes see-through.
        consumer.addVertex(matrix, x, y, z)
                .setColor(red, green, blue, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(normalX, normalY, normalZ);
    }

    /**
     * Returning true keeps the controller drawn even when its own block lies outside the view.
     */
    @Override
    public boolean shouldRenderOffScreen(DjControllerBlockEntity controller) {
        return true;
    }
}
