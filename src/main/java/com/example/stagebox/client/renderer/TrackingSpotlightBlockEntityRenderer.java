/*
 * Draws a tracking spotlight fixture from boxes: a base turned by FACING, a yoke turned by facing
 * plus the interpolated pan, and a head that also tilts. When the client lighting helper returns
 * beam data, it adds a translucent cone from the lens along the beam and, if the beam hits a
 * surface, a glowing disc there. Beam geometry arrives in world coordinates and is shifted by the
 * block position into the block entity's frame. The cone and disc use one additive render type,
 * built once when the class loads.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.TrackingSpotlightBlock;
import com.example.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.example.stagebox.spotlight.TrackingSpotlightSettings;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class TrackingSpotlightBlockEntityRenderer implements BlockEntityRenderer<TrackingSpotlightBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("block/white_concrete");
    private static final RenderType BEAM_RENDER_TYPE = BeamRenderState.create();
    /**
     * With 16 sides and 8 segments, each cone is drawn as 128 quads; the spot is drawn as 20
     * wedges.
     */
    private static final int CONE_SIDES = 16;
    private static final int CONE_SEGMENTS = 8;
    private static final int SPOT_SIDES = 20;
    /**
     * Half extents in blocks, so the head is 0.4 wide and 0.36 tall.
     */
    private static final float HEAD_HALF_WIDTH = 0.2F;
    private static final float HEAD_HALF_HEIGHT = 0.18F;

    public TrackingSpotlightBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(TrackingSpotlightBlockEntity spotlight, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = spotlight.getBlockState();
        // A state without FACING is treated as facing north.
        Direction facing = state.hasProperty(TrackingSpotlightBlock.FACING)
                ? state.getValue(TrackingSpotlightBlock.FACING)
                : Direction.NORTH;
        TrackingSpotlightSettings settings = spotlight.getSettings();
        // The yoke's yaw is the facing's yaw plus the pan, so a pan of 30 turns the head 30
        // degrees past the base.
        float worldYaw = facing.toYRot() + spotlight.getRenderPan(partialTick);
        float tilt = spotlight.getRenderTilt(partialTick);
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(TEXTURE);
        VertexConsumer model = bufferSource.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));

        // The pivot and lens offset come from the lighting helper, so the drawn head and the
        // computed beam share one pivot.
        float pivotX = (float) TrackingSpotlightClientLighting.PIVOT_X;
        float pivotY = (float) TrackingSpotlightClientLighting.PIVOT_Y;
        float pivotZ = (float) TrackingSpotlightClientLighting.PIVOT_Z;
        float lensZ = pivotZ + (float) TrackingSpotlightClientLighting.LENS_OFFSET;

        // Base follows FACING; the yoke turns with the pan; the head also tilts. Local +Z is the lens direction.
        poseStack.pushPose();
        // Translating to the pivot, rotating, then translating back turns the base about the
        // pivot's vertical line; height is not involved in a Y rotation.
        poseStack.translate(pivotX, 0.0F, pivotZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        poseStack.translate(-pivotX, 0.0F, -pivotZ);
        // A 0.72-square plinth 0.08 tall, then a 0.32-square collar up to 0.14.
        renderBox(model, poseStack, sprite, packedLight, packedOverlay, 0x1A1D22, 0.14F, 0.0F, 0.14F, 0.86F, 0.08F, 0.86F);
        renderBox(model, poseStack, sprite, packedLight, packedOverlay, 0x2C323A, 0.34F, 0.08F, 0.34F, 0.66F, 0.14F, 0.66F);
        poseStack.popPose();

        // The yoke and head share this push, so the head's tilt is applied on top of the yoke's
        // yaw before the single pop.
        poseStack.pushPose();
        poseStack.translate(pivotX, pivotY, pivotZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(-worldYaw));
        poseStack.translate(-pivotX, -pivotY, -pivotZ);
        // A crossbar and two uprights rising from 0.14 to 0.62.
        renderBox(model, poseStack, sprite, packedLight, packedOverlay, 0x252B33, 0.24F, 0.14F, 0.42F, 0.76F, 0.20F, 0.58F);
        renderBox(model, poseStack, sprite, packedLight, packedOverlay, 0x252B33, 0.22F, 0.14F, 0.44F, 0.27F, 0.62F, 0.56F);
        renderBox(model, poseStack, sprite, packedLight, packedOverlay, 0x252B33, 0.73F, 0.14F, 0.44F, 0.78F, 0.62F, 0.56F);

        poseStack.translate(pivotX, pivotY, pivotZ);
        // The tilt about X through the pivot comes after the yaw, so the head pitches in the
        // yoke's turned frame.
        poseStack.mulPose(Axis.XP.rotationDegrees(tilt));
        poseStack.translate(-pivotX, -pivotY, -pivotZ);
        // The head body runs from 0.30 behind the pivot to just short of the lens plane.
        renderBox(model, poseStack, sprite, packedLight, packedOverlay, 0x101217,
                pivotX - HEAD_HALF_WIDTH, pivotY - HEAD_HALF_HEIGHT, pivotZ - 0.30F,
                pivotX + HEAD_HALF_WIDTH, pivotY + HEAD_HALF_HEIGHT, lensZ - 0.02F);
        // A thin bezel 0.02 larger than the head on each side, sitting just behind the lens.
        renderBox(model, poseStack, sprite, packedLight, packedOverlay, 0x343B45,
                pivotX - HEAD_HALF_WIDTH - 0.02F, pivotY - HEAD_HALF_HEIGHT - 0.02F, lensZ - 0.06F,
                pivotX + HEAD_HALF_WIDTH + 0.02F, pivotY + HEAD_HALF_HEIGHT + 0.02F, lensZ - 0.01F);
        // While lit, the lens is drawn in the beam colour at full brightness; otherwise it is dark
        // grey under world light.
        boolean lit = settings.active() && settings.brightnessPercent() > 0;
        renderBox(model, poseStack, sprite, lit ? LightTexture.FULL_BRIGHT : packedLight, packedOverlay,
                lit ? settings.colorRgb() : 0x30343A,
                pivotX - 0.15F, pivotY - 0.14F, lensZ - 0.02F,
                pivotX + 0.15F, pivotY + 0.14F, lensZ);
        // Popping here draws the beam with only the block-origin transform, since its coordinates
        // are world positions minus the block position.
        poseStack.popPose();

        TrackingSpotlightClientLighting.BeamData beam = TrackingSpotlightClientLighting.getRenderData(spotlight, partialTick);
        // Without beam data only the fixture is drawn.
        if (beam == null) {
            return;
        }
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // The camera fade scales the cone only; the spot uses brightness alone.
        float fade = beam.getCameraFade(camera.x, camera.y, camera.z);
        // The percentage becomes a factor capped at 2: 150 gives 1.5, and 250 gives 2.
        float brightness = Mth.clamp(beam.brightnessPercent / 100.0F, 0.0F, 2.0F);
        VertexConsumer beamConsumer = bufferSource.getBuffer(BEAM_RENDER_TYPE);
        renderCone(beamConsumer, poseStack, sprite, spotlight.getBlockPos(), beam, brightness * fade);
        if (beam.hasSurfaceHit) {
            renderSpot(beamConsumer, poseStack, sprite, spotlight.getBlockPos(), beam, brightness);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(TrackingSpotlightBlockEntity spotlight) {
        // Off-screen drawing is kept only while the light is active, since the beam can reach far
        // beyond the block.
        return spotlight.getSettings().active();
    }

    @Override
    public int getViewDistance() {
        return 256;
    }

    /**
     * Builds a truncated cone in slices along the beam, each slice a ring of quads with radii from
     * radiusAt. Base alpha is 0.22 of strength, capped at 0.45: strength 1 gives round(56.1) = 56,
     * and strength 2 hits the cap, giving 115.
     */
    private static void renderCone(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, BlockPos origin,
                                   TrackingSpotlightClientLighting.BeamData beam, float strength) {
        int baseAlpha = Math.round(255.0F * Mth.clamp(0.22F * strength, 0.0F, 0.45F));
        // Zero strength or full fade gives zero alpha, and then nothing is emitted.
        if (baseAlpha <= 0) {
            return;
        }
        double[] axis = {beam.directionX, beam.directionY, beam.directionZ};
        double[][] basis = perpendicularBasis(axis);
        // Subtracting the block position turns the world-space start into the pose stack's
        // block-relative frame.
        double startX = beam.startX - origin.getX();
        double startY = beam.startY - origin.getY();
        double startZ = beam.startZ - origin.getZ();
        Matrix4f matrix = poseStack.last().pose();
        int color = beam.colorRgb;
        for (int segment = 0; segment < CONE_SEGMENTS; segment++) {
            double near = beam.length * segment / CONE_SEGMENTS;
            double far = beam.length * (segment + 1) / CONE_SEGMENTS;
            double nearRadius = beam.radiusAt(near);
            double farRadius = beam.radiusAt(far);
            // Alpha falls linearly to 20% at the far end: with base 56, segment 4 starts at
            // round(56 * 0.6) = 34.
            int nearAlpha = Math.round(baseAlpha * (1.0F - 0.8F * segment / CONE_SEGMENTS));
            int farAlpha = Math.round(baseAlpha * (1.0F - 0.8F * (segment + 1) / CONE_SEGMENTS));
            for (int side = 0; side < CONE_SIDES; side++) {
                double angle0 = Math.PI * 2.0D * side / CONE_SIDES;
                double angle1 = Math.PI * 2.0D * (side + 1) / CONE_SIDES;
                float[] a = conePoint(startX, startY, startZ, axis, basis, near, nearRadius, angle0);
                float[] b = conePoint(startX, startY, startZ, axis, basis, near, nearRadius, angle1);
                float[] c = conePoint(startX, startY, startZ, axis, basis, far, farRadius, angle1);
                float[] d = conePoint(startX, startY, startZ, axis, basis, far, farRadius, angle0);
                // Corners a and b lie on the near ring and c and d on the far ring, forming one
                // side quad; the render type does not cull, so both faces show.
                vertex(consumer, matrix, sprite, a, color, nearAlpha);
                vertex(consumer, matrix, sprite, b, color, nearAlpha);
                vertex(consumer, matrix, sprite, c, color, farAlpha);
                vertex(consumer, matrix, sprite, d, color, farAlpha);
            }
        }
    }

    // A disc on the hit surface, bright in the middle and fading to the rim.
    private static void renderSpot(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, BlockPos origin,
                                   TrackingSpotlightClientLighting.BeamData beam, float strength) {
        // Centre alpha is half the strength, capped at 0.85: strength 1 gives 128, and the cap
        // gives round(216.75) = 217.
        int centerAlpha = Math.round(255.0F * Mth.clamp(0.5F * strength, 0.0F, 0.85F));
        if (centerAlpha <= 0) {
            return;
        }
        double[] normal = {beam.surfaceNormalX, beam.surfaceNormalY, beam.surfaceNormalZ};
        double[][] basis = perpendicularBasis(normal);
        // The disc is lifted 0.015 along the surface normal so it does not z-fight with the
        // surface.
        double centerX = beam.surfaceX - origin.getX() + normal[0] * 0.015D;
        double centerY = beam.surfaceY - origin.getY() + normal[1] * 0.015D;
        double centerZ = beam.surfaceZ - origin.getZ() + normal[2] * 0.015D;
        float[] center = {(float) centerX, (float) centerY, (float) centerZ};
        double radius = beam.outerEndRadius;
        Matrix4f matrix = poseStack.last().pose();
        int color = beam.colorRgb;
        // Each wedge is a quad with the centre repeated as its first and last corners, which makes
        // it a triangle; rim alpha 0 fades the disc outward.
        for (int side = 0; side < SPOT_SIDES; side++) {
            double angle0 = Math.PI * 2.0D * side / SPOT_SIDES;
            double angle1 = Math.PI * 2.0D * (side + 1) / SPOT_SIDES;
            float[] a = conePoint(centerX, centerY, centerZ, normal, basis, 0.0D, radius, angle0);
            float[] b = conePoint(centerX, centerY, centerZ, normal, basis, 0.0D, radius, angle1);
            vertex(consumer, matrix, sprite, center, color, centerAlpha);
            vertex(consumer, matrix, sprite, a, color, 0);
            vertex(consumer, matrix, sprite, b, color, 0);
            vertex(consumer, matrix, sprite, center, color, centerAlpha);
        }
    }

    /**
     * Returns two unit vectors perpendicular to the axis and to each other. The reference switches
     * to +X when the axis is nearly vertical, because a cross product with a near-parallel vector
     * tends to zero. For the axis (0,1,0) this gives (0,0,-1) and then (-1,0,0).
     */
    private static double[][] perpendicularBasis(double[] axis) {
        double[] reference = Math.abs(axis[1]) < 0.99D ? new double[]{0.0D, 1.0D, 0.0D} : new double[]{1.0D, 0.0D, 0.0D};
        double[] first = normalize(cross(axis, reference));
        double[] second = normalize(cross(axis, first));
        return new double[][]{first, second};
    }

    /**
     * The point lies at origin + axis * distance + radius * (cos * first + sin * second); a
     * distance of 0 keeps the ring in the plane through the origin.
     */
    private static float[] conePoint(double originX, double originY, double originZ, double[] axis, double[][] basis,
                                     double distance, double radius, double angle) {
        double cos = Math.cos(angle) * radius;
        double sin = Math.sin(angle) * radius;
        return new float[]{
                (float) (originX + axis[0] * distance + basis[0][0] * cos + basis[1][0] * sin),
                (float) (originY + axis[1] * distance + basis[0][1] * cos + basis[1][1] * sin),
                (float) (originZ + axis[2] * distance + basis[0][2] * cos + basis[1][2] * sin)
        };
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{
                a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]
        };
    }

    private static double[] normalize(double[] v) {
        double length = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // A near-zero vector falls back to +X rather than being divided by its tiny length.
        if (length < 1.0E-6D) {
            return new double[]{1.0D, 0.0D, 0.0D};
        }
        return new double[]{v[0] / length, v[1] / length, v[2] / length};
    }

    /**
     * Beam vertices use full brightness, no overlay, a fixed upward normal and a single sprite
     * corner for UV; alpha is clamped to 0..255.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, TextureAtlasSprite sprite, float[] point, int color, int alpha) {
        consumer.addVertex(matrix, point[0], point[1], point[2])
                .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, Mth.clamp(alpha, 0, 255))
                .setUv(sprite.getU0(), sprite.getV0())
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    private static void renderBox(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedLight,
                                  int packedOverlay, int colorRgb, float minX, float minY, float minZ,
                                  float maxX, float maxY, float maxZ) {
        Matrix4f matrix = poseStack.last().pose();
        int red = colorRgb >> 16 & 255;
        int green = colorRgb >> 8 & 255;
        int blue = colorRgb & 255;
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // Each row holds four corners as x, y, z triples followed by the face normal in slots 12
        // to 14.
        float[][] faces = {
                {maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, 0, 0, -1},
                {minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0, 0, 1},
                {minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, -1, 0, 0},
                {maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, 1, 0, 0},
                {minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, 0, 1, 0},
                {minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, 0, -1, 0}
        };
        // UV pairs for corners 0 to 3, so every face shows the whole sprite.
        float[] uv = {u0, v1, u1, v1, u1, v0, u0, v0};
        for (float[] face : faces) {
            for (int i = 0; i < 4; i++) {
                consumer.addVertex(matrix, face[i * 3], face[i * 3 + 1], face[i * 3 + 2])
                        .setColor(red, green, blue, 255)
                        .setUv(uv[i * 2], uv[i * 2 + 1])
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(face[12], face[13], face[14]);
            }
        }
    }

    // Additive, unculled, no depth writes: the cone and spot add light without hiding what lies behind them.
    private static final class BeamRenderState extends RenderStateShard {
        /**
         * Subclassing gives create() unqualified access to RenderStateShard's protected shard
         * constants; the setup and clear actions here are empty.
         */
        private BeamRenderState() {
            super("stagebox_tracking_spotlight_beam_state", () -> {
            }, () -> {
            });
        }

        private static RenderType create() {
            // The texture shard turns off blur and mipmapping, and the lightning transparency
            // blends additively; a depth test without depth writes lets the beam sit behind solid
            // blocks but never hide anything.
            RenderType.CompositeState compositeState = RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(InventoryMenu.BLOCK_ATLAS, false, false))
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setOutputState(TRANSLUCENT_TARGET)
                    .createCompositeState(true);
            // The NEW_ENTITY format matches the colour, UV, overlay, light and normal set per
            // vertex. The arguments are a 1024-byte buffer, no crumbling, and sorting on upload
            // for translucency.
            return RenderType.create("stagebox_tracking_spotlight_beam", DefaultVertexFormat.NEW_ENTITY,
                    VertexFormat.Mode.QUADS, 1024, false, true, compositeState);
        }
    }
}
