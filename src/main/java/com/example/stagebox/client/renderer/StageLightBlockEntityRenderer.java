/*
 * Draws stage light blocks: a moving-head or disco-ball body built from colored boxes, then, if
 * the light is active, brightness is above zero and the camera entity is within 320 blocks,
 * translucent colored beams. Each beam is traced through the world one block at a time and cut at
 * the first occluding block, stage light, LED screen or unloaded chunk; rising lasers are also
 * shortened to end just below the cloud layer. A laser whose source and the camera are both below
 * the clouds is not drawn in the block entity pass but stored in a static queue, which
 * renderPendingLaserBeams must later draw with its own camera rotation, camera-relative offset and
 * fog before emptying it. Geometry is defined in a local unit-block frame and placed by the same
 * facing-then-attachment rotation, both on the pose stack and in the plain-vector world mapping
 * used for ray tests. Animation runs off game time plus partial tick, so lights with equal
 * settings move in step.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;

/**
 * One stateless instance per block entity type; all shared data, including the queue of late
 * lasers, lives in static fields, so every method except render and the two overrides is static.
 */
public class StageLightBlockEntityRenderer implements BlockEntityRenderer<StageLightBlockEntity> {
    /**
     * Beams and the model draw vertex-colored quads over this single block sprite. Both fields
     * name the same texture, so the visible tint comes from the per-vertex color.
     */
    private static final ResourceLocation BEAM_TEXTURE = ResourceLocation.withDefaultNamespace("block/white_concrete");
    private static final ResourceLocation MODEL_TEXTURE = ResourceLocation.withDefaultNamespace("block/white_concrete");
    /**
     * Serves as both the reported view distance and the camera-entity cutoff for beams, compared
     * squared to avoid a square root.
     */
    private static final double RENDER_DISTANCE = 320.0;
    private static final double RENDER_DISTANCE_SQR = RENDER_DISTANCE * RENDER_DISTANCE;
    /**
     * Spacing in blocks between occlusion samples along a beam; a 100-block beam is tested at
     * ceil(100 / 1.0) = 100 points.
     */
    private static final float RAY_STEP = 1.0F;
    /**
     * Extra gap in blocks kept between the widened end of a rising laser and the cloud height.
     */
    private static final double LASER_CLOUD_CLEARANCE = 0.125;
    /**
     * Beam quads widen from halfWidth at the start to 1.35 times that at the end. The cloud clip
     * uses the same factor to know how high the end corners reach.
     */
    private static final float LASER_END_WIDTH_SCALE = 1.35F;
    /**
     * With MAX_DOWNWARD_ALPHA_BOOST, a straight-up beam gets alpha scale 1 - 0.18 = 0.82 and a
     * straight-down one gets 1 + 0.30 = 1.30; horizontal beams keep 1.0.
     */
    private static final float MAX_UPWARD_ALPHA_REDUCTION = 0.18F;
    private static final float MAX_DOWNWARD_ALPHA_BOOST = 0.30F;
    /**
     * Animation angles are reduced modulo this before Mth.sin and Mth.cos so the float argument
     * stays small even when game time is large.
     */
    private static final double TWO_PI = Math.PI * 2.0;
    /**
     * Eight-entry palette stepped through per disco beam when the stored color is the hue-cycle
     * value 0x1000000; see resolveDiscoBeamColor.
     */
    private static final int[] DISCO_BEAM_COLORS = {
        0xFF4141,
        0xFF9A32,
        0xFFE35C,
        0x58FF6E,
        0x42D9FF,
        0xB077FF,
        0xFF4FA3,
        0xFFFFFF
    };
    /**
     * Additive glow for beams drawn in the normal pass, output to the translucent target.
     */
    private static final RenderType BEAM_RENDER_TYPE = StageLightBeamRenderState.create();
    /**
     * Disco core: translucent blending on the translucent target, drawn after the additive glow
     * and end dot for each beam.
     */
    private static final RenderType DISCO_CORE_RENDER_TYPE = StageLightBeamRenderState.create("stagebox_disco_core", false, true);
    /**
     * Glow and core for queued lasers write to the main target; renderPendingLaserBeams flushes
     * them itself.
     */
    private static final RenderType LATE_LASER_BEAM_RENDER_TYPE = StageLightBeamRenderState.createLateLaser();
    /**
     * Laser core for the normal pass, on the translucent target.
     */
    private static final RenderType LASER_CORE_RENDER_TYPE = StageLightBeamRenderState.createLaserCore(false);
    private static final RenderType LATE_LASER_CORE_RENDER_TYPE = StageLightBeamRenderState.createLaserCore(true);
    // Lasers that reach above the camera below the clouds are collected here and drawn after the cloud pass.
    private static final List<LateLaserBeam> LATE_LASER_BEAMS = new ArrayList<>();

    /**
     * The context is not used; the renderer keeps no per-instance state.
     */
    public StageLightBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Draws the body first, whatever the light's state, then decides whether and how to draw
     * beams. Light type selects the body and beam style: disco ball, or moving head with a laser.
     * Laser beams go either straight into bufferSource or into the late queue.
     */
    @Override
    public void render(StageLightBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Level level = blockEntity.getLevel();
        if (level == null) {
            return;
        }

        // Shared clock in ticks; every animation phase and color cycle below is derived from it.
        double ageInTicks = (double) level.getGameTime() + partialTick;
        BlockState state = blockEntity.getBlockState();
        // States lacking the property fall back to facing north and attachment up, the identity
        // rotation in both transforms.
        Direction facing = state.hasProperty(StageLightBlock.FACING) ? state.getValue(StageLightBlock.FACING) : Direction.NORTH;
        Direction attachment = state.hasProperty(StageLightBlock.ATTACHMENT) ? state.getValue(StageLightBlock.ATTACHMENT) : Direction.UP;
        // Turns the two special stored values into a time-varying color; other values are masked
        // to 24-bit RGB.
        int colorRgb = resolveColor(blockEntity.getColorRgb(), ageInTicks, blockEntity.getLightType());
        // Clamps keep the animation, alpha and length math in range: speed 1 to 300 percent,
        // effect modes 0 to 2, beam size 0 to 100 percent, range 32 to 256 blocks.
        int speed = Mth.clamp(blockEntity.getSpeedPercent(), 1, 300);
        int effectMode = Mth.clamp(blockEntity.getEffectMode(), 0, 2);
        int beamSize = Mth.clamp(blockEntity.getBeamSizePercent(), 0, 100);
        int beamRange = Mth.clamp(blockEntity.getBeamRangeBlocks(), 32, 256);
        // Computed once per frame and handed to both the head model and the beam, so the drawn
        // head and its beam point the same way. It stays null for other light types.
        LaserMotion laserMotion = blockEntity.getLightType() == StageLightType.LASER
            ? resolveLaserMotion(ageInTicks, speed, effectMode)
            : null;

        TextureAtlasSprite modelSprite = getSprite(MODEL_TEXTURE);
        // The body is opaque, cutout and unculled on the block atlas; its color comes from the
        // vertex color of each box.
        VertexConsumer modelConsumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        poseStack.pushPose();
        applyStageLightTransform(poseStack, attachment, facing);
        if (blockEntity.getLightType() == StageLightType.DISCO_BALL) {
            renderDiscoModel(modelConsumer, poseStack, modelSprite, packedLight, packedOverlay, blockEntity.isActive(), ageInTicks, speed, effectMode);
        } else {
            renderMovingHeadModel(modelConsumer, poseStack, modelSprite, packedLight, packedOverlay, blockEntity.isActive(), laserMotion, colorRgb);
        }
        poseStack.popPose();

        // The body is already drawn at this point, so a light that is off, at zero brightness or
        // far from the camera still shows its fixture.
        int brightness = Mth.clamp(blockEntity.getBrightnessPercent(), 0, 100);
        if (!blockEntity.isActive() || brightness <= 0 || !isCameraNear(blockEntity)) {
            return;
        }
        if (blockEntity.getLightType() == StageLightType.DISCO_BALL) {
            TextureAtlasSprite sprite = getSprite(BEAM_TEXTURE);
            renderDiscoBall(blockEntity, bufferSource, poseStack, sprite, packedOverlay, attachment, facing, ageInTicks, colorRgb, speed, effectMode, brightness,
                beamSize, beamRange, blockEntity.isDiscoWideSpread());
        } else if (shouldRenderLaserAfterClouds(blockEntity, attachment, facing)) {
            LATE_LASER_BEAMS.add(new LateLaserBeam(blockEntity, attachment, facing, laserMotion, colorRgb, effectMode, brightness, beamSize,
                beamRange, packedOverlay));
        } else {
            TextureAtlasSprite sprite = getSprite(BEAM_TEXTURE);
            renderLaser(blockEntity, bufferSource, BEAM_RENDER_TYPE, LASER_CORE_RENDER_TYPE, poseStack, sprite, packedOverlay, attachment, facing, laserMotion,
                colorRgb, effectMode, brightness, beamSize, beamRange);
        }
    }

    /**
     * True only on a client level with clouds enabled and a finite cloud height, when the camera
     * is below the clouds and the laser source point is too. The beam direction is not consulted;
     * the cloud clip in renderLaser handles the rise.
     */
    private static boolean shouldRenderLaserAfterClouds(StageLightBlockEntity blockEntity, Direction attachment, Direction facing) {
        if (!(blockEntity.getLevel() instanceof ClientLevel clientLevel)) {
            return false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.getCloudsType() == CloudStatus.OFF) {
            return false;
        }

        float cloudY = clientLevel.effects().getCloudHeight();
        if (!Float.isFinite(cloudY) || minecraft.gameRenderer.getMainCamera().getPosition().y >= cloudY) {
            return false;
        }

        // Local (0.5, 0.70, 0.18) is the same start point renderLaser uses for the laser.
        Vec3 sourceWorld = localToWorld(blockEntity.getBlockPos(), attachment, facing, 0.5F, 0.70F, 0.18F);
        return sourceWorld.y < cloudY;
    }

    /**
     * Drops queued lasers without drawing them.
     */
    public static void clearPendingLaserBeams() {
        LATE_LASER_BEAMS.clear();
    }

    /**
     * Draws every queued laser that is still valid, using the event's camera, then always empties
     * the queue in the finally block, even after an exception. Nothing happens when the queue is
     * empty.
     */
    public static void renderPendingLaserBeams(RenderLevelStageEvent event) {
        if (LATE_LASER_BEAMS.isEmpty()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // Without a level the queued block entities cannot be validated, so they are discarded.
        if (client.level == null) {
            LATE_LASER_BEAMS.clear();
            return;
        }

        // The poses built below are only camera-relative translations, so the view rotation is
        // supplied here as the inverse (conjugate) of the camera rotation on the model-view stack.
        // The stack is popped again in the finally block.
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        try {
            modelView.rotate(event.getCamera().rotation().conjugate(new Quaternionf()));
            RenderSystem.applyModelViewMatrix();

            Vec3 camera = event.getCamera().getPosition();
            // Terrain-style fog is set up so late beams fade with distance like the world around
            // them. Thick fog is requested when the level reports fog at the camera column or the
            // boss overlay asks for world fog, and the fog distance is never below 32 blocks.
            boolean thickFog = client.level.effects().isFoggyAt(Mth.floor(camera.x), Mth.floor(camera.z))
                || client.gui.getBossOverlay().shouldCreateWorldFog();
            FogRenderer.setupFog(event.getCamera(), FogRenderer.FogMode.FOG_TERRAIN, Math.max(client.gameRenderer.getRenderDistance(), 32.0F), thickFog, event.getPartialTick());

            MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
            TextureAtlasSprite sprite = getSprite(BEAM_TEXTURE);
            PoseStack poseStack = new PoseStack();
            // Entries were captured earlier in the frame; anything that changed level, was removed
            // or switched off since then is skipped.
            for (LateLaserBeam beam : LATE_LASER_BEAMS) {
                StageLightBlockEntity blockEntity = beam.blockEntity();
                if (blockEntity.getLevel() != Minecraft.getInstance().level || blockEntity.isRemoved() || !blockEntity.isActive()) {
                    continue;
                }

                BlockPos pos = blockEntity.getBlockPos();
                poseStack.pushPose();
                // Moves the origin to the block corner relative to the camera; renderLaser then
                // applies the block's own local transform on top.
                poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
                renderLaser(blockEntity, buffers, LATE_LASER_BEAM_RENDER_TYPE, LATE_LASER_CORE_RENDER_TYPE, poseStack, sprite, beam.packedOverlay(),
                    beam.attachment(), beam.facing(), beam.motion(), beam.colorRgb(), beam.effectMode(), beam.brightness(), beam.beamSize(), beam.beamRange());
                poseStack.popPose();
            }
            // Flushing these two types here makes them draw while the rotated model view and the
            // fog set above are still active.
            buffers.endBatch(LATE_LASER_BEAM_RENDER_TYPE);
            buffers.endBatch(LATE_LASER_CORE_RENDER_TYPE);
        } finally {
            // Restores the model-view matrix, clears fog and empties the queue, so the next frame
            // starts with no stale beams.
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            FogRenderer.setupNoFog();
            LATE_LASER_BEAMS.clear();
        }
    }

    /**
     * Reports the same 320-block distance used to cut off beams by camera distance.
     */
    public int getViewDistance() {
        return (int) RENDER_DISTANCE;
    }

    /**
     * Active lights stay drawn when their block is off screen, since their beams reach far beyond
     * the block's bounds.
     */
    @Override
    public boolean shouldRenderOffScreen(StageLightBlockEntity blockEntity) {
        return blockEntity.isActive();
    }

    /**
     * Builds the fixed base, yoke arms and side hubs, then the head rotated by the laser motion.
     * Coordinates are in the local block frame, where the head's front faces -Z. The two lens
     * boxes use full brightness, and the outer one takes the beam color, so the lens glows
     * regardless of world light.
     */
    private static void renderMovingHeadModel(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedLight, int packedOverlay,
            boolean active, LaserMotion motion, int colorRgb) {
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x0B0D10, -0.10F, 0.00F, -0.04F, 1.10F, 0.08F, 1.04F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x303741, -0.04F, 0.08F, 0.02F, 1.04F, 0.14F, 0.98F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x20242A, 0.12F, 0.00F, 0.12F, 0.88F, 0.16F, 0.88F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111419, 0.18F, 0.16F, 0.18F, 0.82F, 0.28F, 0.82F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x55BEE8, 0.34F, 0.10F, -0.05F, 0.58F, 0.24F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0xD8DDE5, 0.70F, 0.11F, -0.05F, 0.82F, 0.23F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x08090B, 0.16F, 0.10F, -0.05F, 0.24F, 0.22F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111318, -0.08F, -0.04F, 0.06F, 0.10F, 0.03F, 0.22F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111318, 0.90F, -0.04F, 0.06F, 1.08F, 0.03F, 0.22F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111318, -0.08F, -0.04F, 0.78F, 0.10F, 0.03F, 0.94F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111318, 0.90F, -0.04F, 0.78F, 1.08F, 0.03F, 0.94F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x252B33, -0.02F, 0.24F, 0.20F, 0.18F, 1.12F, 0.80F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x252B33, 0.82F, 0.24F, 0.20F, 1.02F, 1.12F, 0.80F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x3B434D, 0.02F, 0.30F, 0.24F, 0.14F, 1.04F, 0.76F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x3B434D, 0.86F, 0.30F, 0.24F, 0.98F, 1.04F, 0.76F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x596370, 0.03F, 0.48F, 0.34F, 0.17F, 0.66F, 0.66F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x596370, 0.83F, 0.48F, 0.34F, 0.97F, 0.66F, 0.66F);

        // motion is read only when active is true. An inactive light gets a resting pose of yaw 0
        // and pitch -12 degrees.
        float headYaw = active ? motion.yaw() : 0.0F;
        float headPitch = active ? motion.pitch() : -12.0F;
        poseStack.pushPose();
        // Translating to the pivot (0.5, 0.68, 0.5), rotating and translating back turns the head
        // about that point. Yaw is applied before pitch, so the pitch tilts in the already-yawed
        // frame.
        poseStack.translate(0.5, 0.68, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(headYaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(headPitch));
        poseStack.translate(-0.5, -0.68, -0.5);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x101217, 0.22F, 0.38F, 0.18F, 0.78F, 1.02F, 0.82F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x343B45, 0.18F, 0.44F, 0.24F, 0.82F, 0.96F, 0.76F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x0A0B0D, 0.24F, 0.50F, 0.12F, 0.76F, 0.90F, 0.24F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x14161B, 0.30F, 0.56F, 0.08F, 0.70F, 0.84F, 0.15F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, colorRgb, 0.33F, 0.58F, 0.05F, 0.67F, 0.82F, 0.09F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xF2E9FF, 0.43F, 0.65F, 0.03F, 0.57F, 0.77F, 0.05F);
        poseStack.popPose();
    }

    /**
     * Builds the disco fixture base and arms, then a cluster of full-bright colored boxes spun
     * about a vertical axis through (0.5, 0.72, 0.5).
     */
    private static void renderDiscoModel(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedLight, int packedOverlay,
            boolean active, double ageInTicks, int speed, int effectMode) {
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x0B0D10, -0.08F, 0.00F, -0.06F, 1.08F, 0.08F, 1.06F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x2E3640, -0.02F, 0.08F, 0.00F, 1.02F, 0.15F, 1.00F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x49545F, 0.18F, 0.15F, 0.18F, 0.82F, 0.20F, 0.82F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x20242A, 0.12F, 0.00F, 0.12F, 0.88F, 0.16F, 0.88F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x111419, 0.18F, 0.16F, 0.18F, 0.82F, 0.30F, 0.82F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x0B0D10, 0.42F, 0.30F, 0.42F, 0.58F, 0.52F, 0.58F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0xB82222, 0.26F, 0.10F, -0.05F, 0.38F, 0.24F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x32F6FF, 0.50F, 0.12F, -0.05F, 0.58F, 0.20F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x62FF9A, 0.62F, 0.12F, -0.05F, 0.70F, 0.20F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0xB077FF, 0.74F, 0.12F, -0.05F, 0.82F, 0.20F, 0.01F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x2A3038, -0.04F, 0.24F, 0.26F, 0.14F, 0.96F, 0.74F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x2A3038, 0.86F, 0.24F, 0.26F, 1.04F, 0.96F, 0.74F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x48525C, 0.00F, 0.38F, 0.32F, 0.12F, 0.84F, 0.68F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x48525C, 0.88F, 0.38F, 0.32F, 1.00F, 0.84F, 0.68F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x3B444D, 0.14F, 0.66F, 0.40F, 0.86F, 0.82F, 0.60F);
        renderBox(consumer, poseStack, sprite, packedLight, packedOverlay, 0x6A7480, 0.24F, 0.78F, 0.44F, 0.76F, 0.92F, 0.56F);

        // resolveDiscoModelRotation returns radians, which is why the spin uses rotation rather
        // than rotationDegrees.
        float spin = active ? resolveDiscoModelRotation(ageInTicks, speed, effectMode) : 0.0F;
        poseStack.pushPose();
        poseStack.translate(0.5, 0.72, 0.5);
        poseStack.mulPose(Axis.YP.rotation(spin));
        poseStack.translate(-0.5, -0.72, -0.5);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xFF4141, 0.08F, 0.42F, 0.28F, 0.22F, 1.03F, 0.72F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xFF9A32, 0.20F, 0.34F, 0.20F, 0.36F, 1.12F, 0.80F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xFFE35C, 0.34F, 0.28F, 0.14F, 0.50F, 1.20F, 0.86F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0x58FF6E, 0.50F, 0.28F, 0.14F, 0.66F, 1.20F, 0.86F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0x42D9FF, 0.64F, 0.34F, 0.20F, 0.80F, 1.12F, 0.80F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xB077FF, 0.78F, 0.42F, 0.28F, 0.92F, 1.03F, 0.72F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xFF4FA3, 0.18F, 0.86F, 0.28F, 0.82F, 1.28F, 0.72F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0x32F6FF, 0.18F, 0.30F, 0.28F, 0.82F, 0.52F, 0.72F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xFFFFFF, 0.24F, 0.66F, 0.15F, 0.34F, 0.80F, 0.20F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xFFFFFF, 0.56F, 0.95F, 0.15F, 0.68F, 1.08F, 0.20F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xFFFFFF, 0.74F, 0.58F, 0.26F, 0.86F, 0.72F, 0.32F);
        renderBox(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, packedOverlay, 0xFFFFFF, 0.42F, 0.36F, 0.10F, 0.52F, 0.48F, 0.16F);
        poseStack.popPose();
    }

    /**
     * Computes the laser's alpha and width from effect mode, brightness and size, then draws one
     * beam stack, or three in fan mode 2, in the block's local frame.
     */
    private static void renderLaser(StageLightBlockEntity blockEntity, MultiBufferSource bufferSource, RenderType glowRenderType, RenderType coreRenderType, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay,
            Direction attachment, Direction facing, LaserMotion motion, int colorRgb, int effectMode, int brightness, int beamSize, int beamRange) {
        float brightnessScale = brightness / 100.0F;
        float beamScale = beamSize / 100.0F;
        // Mode 1 pulses: the sine term maps to 0 to 166, giving 28 to 194 before clamping. Other
        // modes hold 135.
        int effectAlpha = effectMode == 1
            ? 28 + (int) (((sinAnimation(motion.phase() * 4.8) + 1.0F) * 83.0F))
            : 135;
        // Core alpha is capped at 165 but not brightness-scaled here; renderLaserBeam applies
        // brightness to the core. The soft glow uses the brightness-scaled alpha. For example,
        // brightness 50 in mode 0 gives alpha 67, and the glow receives 67 / 4 = 16.
        int baseAlpha = Mth.clamp(effectAlpha, 0, 165);
        int alpha = scaledAlpha(effectAlpha, brightnessScale);
        // Half-widths in blocks. Beam size 0 gives a core of 0.055 and glow of 0.055 * 2.65 ≈
        // 0.146. Size 100 gives 0.695 and 0.695 * 4.05 ≈ 2.81.
        float mainWidth = 0.055F + beamScale * 0.64F;
        float softWidth = mainWidth * (2.65F + beamScale * 1.40F);
        Vec3 start = new Vec3(0.5, 0.70, 0.18);

        poseStack.pushPose();
        applyStageLightTransform(poseStack, attachment, facing);
        renderMovingHeadBeamStack(blockEntity, bufferSource, glowRenderType, coreRenderType, poseStack, sprite, packedOverlay, attachment, facing, start,
            motion.yaw(), motion.pitch(), beamRange, softWidth, mainWidth, colorRgb, alpha / 4, baseAlpha, brightnessScale);
        // Fan mode adds two side beams at yaw minus and plus fanOpening, with pitch offset by 3
        // degrees each way. They use 18% of the glow alpha and 72% of the core alpha.
        if (effectMode == 2) {
            int outerSoftAlpha = Math.round(alpha * 0.18F);
            renderMovingHeadBeamStack(blockEntity, bufferSource, glowRenderType, coreRenderType, poseStack, sprite, packedOverlay, attachment, facing, start,
                motion.yaw() - motion.fanOpening(), motion.pitch() + 3.0F, beamRange, softWidth, mainWidth, colorRgb, outerSoftAlpha, Math.round(baseAlpha * 0.72F), brightnessScale);
            renderMovingHeadBeamStack(blockEntity, bufferSource, glowRenderType, coreRenderType, poseStack, sprite, packedOverlay, attachment, facing, start,
                motion.yaw() + motion.fanOpening(), motion.pitch() - 3.0F, beamRange, softWidth, mainWidth, colorRgb, outerSoftAlpha, Math.round(baseAlpha * 0.72F), brightnessScale);
        }
        poseStack.popPose();
    }

    /**
     * Sends beamCount beams outward and upward from the ball center, each with its own color,
     * spread and animated angle, and draws each through the clipped disco stack in the local
     * frame.
     */
    private static void renderDiscoBall(StageLightBlockEntity blockEntity, MultiBufferSource bufferSource, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay,
            Direction attachment, Direction facing, double ageInTicks, int colorRgb, int speed, int effectMode, int brightness, int beamSize, int beamRange, boolean wideSpread) {
        float brightnessScale = brightness / 100.0F;
        float beamScale = beamSize / 100.0F;
        double time = ageInTicks * animationRate(speed, 0.008F, 0.00062F);
        // Wide spread uses 14 beams, or 18 in mode 2; normal spread uses 10, or 14 in mode 2.
        int beamCount = wideSpread ? (effectMode == 2 ? 18 : 14) : (effectMode == 2 ? 14 : 10);
        // 144 matches the divisor in renderDiscoBeam, so a steady beam at full brightness reaches
        // core alpha 245.
        int alpha = 0x90;
        float coreWidth = 0.035F + beamScale * 0.26F;
        float softWidth = coreWidth * (2.80F + beamScale * 1.70F);
        float dotRadius = 0.18F + beamScale * 0.72F;

        poseStack.pushPose();
        applyStageLightTransform(poseStack, attachment, facing);

        for (int i = 0; i < beamCount; i++) {
            // Cycles 0, 1/3, 2/3, 1 over every four beams and varies spread, speed and dot size
            // within that group.
            float ring = (i % 4) / 3.0F;
            float baseAngle = i * (Mth.TWO_PI / beamCount);
            int beamAlpha = alpha;
            double angle;
            // Mode 1 wobbles each beam around its base angle with two sines and flickers alpha
            // between 22 and 172.
            if (effectMode == 1) {
                angle = baseAngle
                    + sinAnimation(time * 1.35 + i * 0.83) * 0.42F
                    + sinAnimation(time * 3.80 + i * 1.91) * 0.18F;
                float sparkle = (sinAnimation(time * 9.2 + i * 2.399) + 1.0F) * 0.5F;
                beamAlpha = 22 + Math.round(sparkle * 150.0F);
            } else if (effectMode == 2) {
                // Mode 2 turns beams in pairs in opposite directions: beams 0 and 1 go forward, 2
                // and 3 backward, and so on. Outer rings turn faster, from 1.55 to 2.70 times the
                // time value.
                float direction = ((i / 2) & 1) == 0 ? 1.0F : -1.0F;
                angle = baseAngle
                    + direction * time * (1.55F + ring * 1.15F)
                    + sinAnimation(time * 1.12 + i * 0.37) * 0.08F;
            } else {
                angle = baseAngle + time * 1.75;
            }
            // Spread values are normalized to a unit direction so every beam end lies beamRange
            // blocks from the start. Example, normal spread with ring 0: (0.08, 0.82) has length ≈
            // 0.824, giving horizontal 0.097 and vertical 0.995.
            float horizontalSpread = wideSpread ? getWideDiscoHorizontalSpread(i, ring) : 0.08F + ring * 0.22F;
            float verticalSpread = wideSpread ? getWideDiscoVerticalSpread(i) : 0.82F + ring * 0.18F;
            float directionLength = Mth.sqrt(horizontalSpread * horizontalSpread + verticalSpread * verticalSpread);
            float horizontalScale = horizontalSpread / Math.max(0.0001F, directionLength);
            float verticalScale = verticalSpread / Math.max(0.0001F, directionLength);
            float endX = 0.5F + cosAnimation(angle) * horizontalScale * beamRange;
            float endZ = 0.5F + sinAnimation(angle) * horizontalScale * beamRange;
            float endY = 0.74F + verticalScale * beamRange;
            int beamColor = resolveDiscoBeamColor(blockEntity.getColorRgb(), colorRgb, i, ageInTicks);
            // Glow alpha is the brightness-scaled alpha divided by 3; core alpha stays raw, since
            // the core applies brightness itself. The end dot shrinks or grows with ring from 0.78
            // to 1.06 of dotRadius.
            renderClippedDiscoBeamStack(blockEntity, bufferSource, poseStack, sprite, packedOverlay, attachment, facing, 0.5F, 0.74F, 0.5F, endX, endY, endZ,
                softWidth, coreWidth, dotRadius * (0.78F + ring * 0.28F), beamColor, scaledAlpha(beamAlpha, brightnessScale) / 3, beamAlpha, brightnessScale);
        }

        poseStack.popPose();
    }

    /**
     * Returns phase together with yaw and pitch in degrees for the head and beam. Mode 1 barely
     * sweeps (±3 degrees yaw) while pitch swings from -48 to 32. Mode 2 sweeps ±12 degrees yaw
     * with pitch -24 to -16 and a fan opening of 18 to 42 degrees. The default mode sweeps ±70
     * degrees yaw with pitch -25 to -15.
     */
    private static LaserMotion resolveLaserMotion(double ageInTicks, int speed, int effectMode) {
        double phase = ageInTicks * animationRate(speed, 0.010F, 0.00075F);
        return switch (effectMode) {
            case 1 -> new LaserMotion(phase, sinAnimation(phase * 0.38) * 3.0F, -8.0F + sinAnimation(phase * 2.35) * 40.0F, 0.0F);
            case 2 -> new LaserMotion(phase, sinAnimation(phase * 0.54) * 12.0F, -20.0F + sinAnimation(phase * 0.92 + 1.2) * 4.0F, 18.0F + (sinAnimation(phase * 1.42) + 1.0F) * 12.0F);
            default -> new LaserMotion(phase, sinAnimation(phase) * 70.0F, -20.0F + sinAnimation(phase * 0.61 + 0.7) * 5.0F, 0.0F);
        };
    }

    /**
     * Returns radians. Mode 1 rocks back and forth by at most about ±0.82. Mode 2 spins backward
     * and the default spins forward, both wrapped to under one full turn.
     */
    private static float resolveDiscoModelRotation(double ageInTicks, int speed, int effectMode) {
        double phase = ageInTicks * animationRate(speed, 0.008F, 0.00062F);
        return switch (effectMode) {
            case 1 -> sinAnimation(phase * 0.86) * 0.70F + sinAnimation(phase * 2.45) * 0.12F;
            case 2 -> wrapAnimationRadians(-phase * 1.48);
            default -> wrapAnimationRadians(phase * 1.75);
        };
    }

    /**
     * Rate per tick grows linearly up to speed 100 and is multiplied beyond it. Laser example:
     * speed 50 gives 0.010 + 50 * 0.00075 = 0.0475; 100 gives 0.085; 200 gives 0.085 * 2 = 0.17.
     */
    private static double animationRate(int speed, float baseRate, float ratePerPercent) {
        float legacyRate = baseRate + Math.min(speed, 100) * ratePerPercent;
        return speed > 100 ? legacyRate * (speed / 100.0) : legacyRate;
    }

    /**
     * Turns a head yaw and pitch into a beam from start, shortens it at the clouds and then at the
     * first blocking block, and draws an additive glow and a core over the same clipped segment.
     * Both layers share one pair of side vectors.
     */
    private static void renderMovingHeadBeamStack(StageLightBlockEntity blockEntity, MultiBufferSource bufferSource, RenderType glowRenderType, RenderType coreRenderType, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay,
            Direction attachment, Direction facing, Vec3 start, float headYaw, float headPitch, int beamRange, float softWidth, float coreWidth, int colorRgb,
            int softAlpha, int baseCoreAlpha, float brightnessScale) {
        Vec3 direction = rotateHeadDirection(headYaw, headPitch);
        Vec3 end = start.add(direction.scale(beamRange));
        end = clipLaserToCloud(blockEntity, attachment, facing, start, end, softWidth);
        // A cloud clip that left less than 0.01 blocks of beam draws nothing.
        if (end.distanceToSqr(start) < 0.0001) {
            return;
        }
        float[] clippedEnd = clipLocalBeam(blockEntity, attachment, facing, (float) start.x, (float) start.y, (float) start.z, (float) end.x, (float) end.y, (float) end.z);
        float alphaScale = getBeamDirectionAlphaScale(blockEntity, attachment, facing, (float) start.x, (float) start.y, (float) start.z, clippedEnd[0], clippedEnd[1], clippedEnd[2]);
        BeamSides sides = calculateBeamSides((float) start.x, (float) start.y, (float) start.z, clippedEnd[0], clippedEnd[1], clippedEnd[2]);
        // The glow gets brightness scale 1 because softAlpha is already brightness-scaled.
        renderLaserBeam(bufferSource.getBuffer(glowRenderType), poseStack, sprite, packedOverlay, (float) start.x, (float) start.y, (float) start.z, clippedEnd[0], clippedEnd[1], clippedEnd[2],
            sides, softWidth, colorRgb, Math.round(softAlpha * alphaScale), false, 1.0F);
        renderLaserBeam(bufferSource.getBuffer(coreRenderType), poseStack, sprite, packedOverlay, (float) start.x, (float) start.y, (float) start.z, clippedEnd[0], clippedEnd[1], clippedEnd[2],
            sides, coreWidth, colorRgb, Math.round(baseCoreAlpha * alphaScale), true, brightnessScale);
    }

    /**
     * Yaw and pitch 0 give (0, 0, -1), the local front of the head. Yaw 90 gives (-1, 0, 0), and
     * positive pitch raises the beam.
     */
    private static Vec3 rotateHeadDirection(float yawDegrees, float pitchDegrees) {
        double yaw = yawDegrees * (float) (Math.PI / 180.0);
        double pitch = pitchDegrees * (float) (Math.PI / 180.0);
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = Math.sin(pitch);
        double z = -Math.cos(yaw) * Math.cos(pitch);
        return new Vec3(x, y, z).normalize();
    }

    // Shortens a rising laser so its widened end stays just below the cloud layer.
    private static Vec3 clipLaserToCloud(StageLightBlockEntity blockEntity, Direction attachment, Direction facing, Vec3 start, Vec3 end, float softWidth) {
        if (!(blockEntity.getLevel() instanceof ClientLevel clientLevel) || Minecraft.getInstance().options.getCloudsType() == CloudStatus.OFF) {
            return end;
        }

        float cloudY = clientLevel.effects().getCloudHeight();
        if (!Float.isFinite(cloudY)) {
            return end;
        }

        BlockPos sourcePos = blockEntity.getBlockPos();
        Vec3 startWorld = localToWorld(sourcePos, attachment, facing, (float) start.x, (float) start.y, (float) start.z);
        Vec3 endWorld = localToWorld(sourcePos, attachment, facing, (float) end.x, (float) end.y, (float) end.z);
        // Only beams starting below the clouds and gaining height are clipped; all others keep
        // their end.
        double rise = endWorld.y - startWorld.y;
        if (startWorld.y >= cloudY || rise <= 0.0) {
            return end;
        }

        // The end quads spread sideways by soft half-width times 1.35. Projecting both side
        // vectors into world space shows how far a corner can reach above the beam center, so the
        // center is held that much lower.
        BeamSides sides = calculateBeamSides((float) start.x, (float) start.y, (float) start.z, (float) end.x, (float) end.y, (float) end.z);
        double firstSideY = localToWorld(sourcePos, attachment, facing, (float) start.x + sides.firstX(), (float) start.y + sides.firstY(), (float) start.z + sides.firstZ()).y - startWorld.y;
        double secondSideY = localToWorld(sourcePos, attachment, facing, (float) start.x + sides.secondX(), (float) start.y + sides.secondY(), (float) start.z + sides.secondZ()).y - startWorld.y;
        double upperExtent = Math.max(Math.abs(firstSideY), Math.abs(secondSideY)) * softWidth * LASER_END_WIDTH_SCALE;
        double highestAllowedCenterY = cloudY - upperExtent - LASER_CLOUD_CLEARANCE;
        if (endWorld.y <= highestAllowedCenterY) {
            return end;
        }

        // Because localToWorld is a rotation plus a translation, scaling the local segment scales
        // the world rise by the same ratio. Example: start y 100, end y 300, clouds 192, extent 2:
        // the allowed center is 189.875 and the ratio is 89.875 / 200 ≈ 0.449.
        double ratio = Mth.clamp((highestAllowedCenterY - startWorld.y) / rise, 0.0, 1.0);
        return start.add(end.subtract(start).scale(ratio));
    }

    /**
     * Clips a disco beam at the first blocking block, then draws in order: the soft glow quad, a
     * flat dot at the clipped end, and the crossed core on its own render type.
     */
    private static void renderClippedDiscoBeamStack(StageLightBlockEntity blockEntity, MultiBufferSource bufferSource, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay,
            Direction attachment, Direction facing, float startX, float startY, float startZ, float endX, float endY, float endZ, float softWidth, float coreWidth,
            float dotRadius, int colorRgb, int softAlpha, int coreAlpha, float brightnessScale) {
        float[] clippedEnd = clipLocalBeam(blockEntity, attachment, facing, startX, startY, startZ, endX, endY, endZ);
        float alphaScale = getBeamDirectionAlphaScale(blockEntity, attachment, facing, startX, startY, startZ, clippedEnd[0], clippedEnd[1], clippedEnd[2]);
        int boostedCoreAlpha = Math.round(coreAlpha * alphaScale);
        BeamSides sides = calculateBeamSides(startX, startY, startZ, clippedEnd[0], clippedEnd[1], clippedEnd[2]);
        renderDiscoBeam(bufferSource.getBuffer(BEAM_RENDER_TYPE), poseStack, sprite, packedOverlay, startX, startY, startZ, clippedEnd[0], clippedEnd[1], clippedEnd[2],
            sides, softWidth, colorRgb, Math.round(softAlpha * alphaScale), false, 1.0F);
        // The dot's alpha is brightness-scaled before the direction scale, and renderDiscoDot
        // halves it again.
        renderDiscoDot(bufferSource.getBuffer(BEAM_RENDER_TYPE), poseStack, sprite, packedOverlay, clippedEnd[0], clippedEnd[1], clippedEnd[2], dotRadius, colorRgb,
            Math.round(scaledAlpha(coreAlpha, brightnessScale) * alphaScale));
        renderDiscoBeam(bufferSource.getBuffer(DISCO_CORE_RENDER_TYPE), poseStack, sprite, packedOverlay, startX, startY, startZ, clippedEnd[0], clippedEnd[1], clippedEnd[2],
            sides, coreWidth, colorRgb, boostedCoreAlpha, true, brightnessScale);
    }

    /**
     * Fades upward beams and strengthens downward ones by the vertical share of the world-space
     * direction. Example: direction (0.6, -0.8, 0) gives 1 + 0.8 * 0.30 = 1.24. A segment of
     * near-zero length keeps 1.0.
     */
    private static float getBeamDirectionAlphaScale(StageLightBlockEntity blockEntity, Direction attachment, Direction facing, float startX, float startY, float startZ,
            float endX, float endY, float endZ) {
        Vec3 startWorld = localToWorld(blockEntity.getBlockPos(), attachment, facing, startX, startY, startZ);
        Vec3 endWorld = localToWorld(blockEntity.getBlockPos(), attachment, facing, endX, endY, endZ);
        Vec3 delta = endWorld.subtract(startWorld);
        double length = delta.length();
        if (length <= 0.0001) {
            return 1.0F;
        }

        float vertical = (float) (delta.y / length);
        float upward = Mth.clamp(vertical, 0.0F, 1.0F);
        float downward = Mth.clamp(-vertical, 0.0F, 1.0F);
        return 1.0F + downward * MAX_DOWNWARD_ALPHA_BOOST - upward * MAX_UPWARD_ALPHA_REDUCTION;
    }

    /**
     * The wide pattern repeats every five beams; together with getWideDiscoVerticalSpread it mixes
     * steep, sideways and, for index 3, slightly downward beams.
     */
    private static float getWideDiscoHorizontalSpread(int beamIndex, float ring) {
        return switch (beamIndex % 5) {
            case 0 -> 0.14F + ring * 0.18F;
            case 1, 2 -> 0.44F + ring * 0.22F;
            case 3 -> 0.58F + ring * 0.16F;
            default -> 0.30F + ring * 0.26F;
        };
    }

    /**
     * Negative vertical spread (index % 5 == 3) aims that beam below horizontal in the local
     * frame.
     */
    private static float getWideDiscoVerticalSpread(int beamIndex) {
        return switch (beamIndex % 5) {
            case 0 -> 0.92F;
            case 1 -> 0.34F;
            case 2 -> 0.08F;
            case 3 -> -0.20F;
            default -> 0.58F;
        };
    }

    // Marches the beam through the world block by block and cuts it at the first blocking block or unloaded chunk.
    private static float[] clipLocalBeam(StageLightBlockEntity blockEntity, Direction attachment, Direction facing, float startX, float startY, float startZ,
            float endX, float endY, float endZ) {
        Level level = blockEntity.getLevel();
        if (level == null) {
            // With no level there is nothing to test against, so the beam is returned unclipped.
            return new float[] {endX, endY, endZ};
        }

        Vec3 startWorld = localToWorld(blockEntity.getBlockPos(), attachment, facing, startX, startY, startZ);
        Vec3 endWorld = localToWorld(blockEntity.getBlockPos(), attachment, facing, endX, endY, endZ);
        Vec3 delta = endWorld.subtract(startWorld);
        double length = delta.length();
        if (length <= 0.0001) {
            return new float[] {endX, endY, endZ};
        }

        // The step vector has unit length, so sample i lies exactly i blocks along the beam in
        // world space.
        double stepScale = 1.0 / length;
        double stepX = delta.x * stepScale;
        double stepY = delta.y * stepScale;
        double stepZ = delta.z * stepScale;
        int steps = Mth.ceil(length / RAY_STEP);
        BlockPos sourcePos = blockEntity.getBlockPos();
        BlockPos.MutableBlockPos samplePos = new BlockPos.MutableBlockPos();
        for (int i = 1; i <= steps; i++) {
            samplePos.set(
                Mth.floor(startWorld.x + stepX * i),
                Mth.floor(startWorld.y + stepY * i),
                Mth.floor(startWorld.z + stepZ * i)
            );
            // The light's own block is skipped, so the beam is not stopped by its source.
            if (samplePos.equals(sourcePos)) {
                continue;
            }
            if (!level.hasChunkAt(samplePos)) {
                // An unloaded chunk cuts the beam at the previous sample, without refinement.
                return interpolateLocal(startX, startY, startZ, endX, endY, endZ, Math.max(0.0, (double) (i - 1) / steps));
            }

            BlockState sampleState = level.getBlockState(samplePos);
            // Other stage lights stop the beam as well as occluding blocks. The exact stop is then
            // refined between the last clear and the first blocked ratio.
            if (sampleState.getBlock() instanceof StageLightBlock || blocksBeam(level, samplePos, sampleState)) {
                return clipToBeamStop(level, sourcePos, startWorld, endWorld, startX, startY, startZ, endX, endY, endZ, Math.max(0.0, (double) (i - 1) / steps),
                    Math.min(1.0, (double) i / steps));
            }
        }

        return new float[] {endX, endY, endZ};
    }

    // Binary search between the last clear and the first blocked sample to find where the beam stops.
    private static float[] clipToBeamStop(Level level, BlockPos sourcePos, Vec3 startWorld, Vec3 endWorld, float startX, float startY, float startZ,
            float endX, float endY, float endZ, double clearRatio, double blockedRatio) {
        double low = clearRatio;
        double high = blockedRatio;
        // Six halvings shrink the bracket 64 times. On a 256-block beam, one step is 1/256 of the
        // length, so the stop is found to within about 0.016 blocks.
        for (int i = 0; i < 6; i++) {
            double mid = (low + high) * 0.5;
            Vec3 sample = startWorld.lerp(endWorld, mid);
            if (isBeamStoppedAt(level, sourcePos, sample)) {
                high = mid;
            } else {
                low = mid;
            }
        }

        // Backs off a further 0.001 of the beam length (0.256 blocks on a 256-block beam) so the
        // end sits on the clear side of the stop.
        return interpolateLocal(startX, startY, startZ, endX, endY, endZ, Math.max(0.0, low - 0.001));
    }

    /**
     * Uses the same tests as the march in clipLocalBeam, with an unloaded chunk counting as
     * stopped.
     */
    private static boolean isBeamStoppedAt(Level level, BlockPos sourcePos, Vec3 sample) {
        BlockPos samplePos = BlockPos.containing(sample);
        if (samplePos.equals(sourcePos)) {
            return false;
        }
        if (!level.hasChunkAt(samplePos)) {
            return true;
        }

        BlockState sampleState = level.getBlockState(samplePos);
        return sampleState.getBlock() instanceof StageLightBlock || blocksBeam(level, samplePos, sampleState);
    }

    /**
     * Ratios outside 0 to 1 are clamped, so the result always lies on the local segment.
     */
    private static float[] interpolateLocal(float startX, float startY, float startZ, float endX, float endY, float endZ, double ratio) {
        float clampedRatio = (float) Mth.clamp(ratio, 0.0, 1.0);
        return new float[] {
            Mth.lerp(clampedRatio, startX, endX),
            Mth.lerp(clampedRatio, startY, endY),
            Mth.lerp(clampedRatio, startZ, endZ)
        };
    }

    /**
     * The fluid-source test runs first, so any state holding a source fluid lets the beam pass,
     * whatever its block. LED screens always block. Other blocks stop the beam only when they can
     * occlude and do not let skylight through.
     */
    private static boolean blocksBeam(Level level, BlockPos pos, BlockState state) {
        if (state.isAir() || state.getFluidState().isSource()) {
            return false;
        }
        if (state.getBlock() instanceof StageLedScreenBlock) {
            return true;
        }
        return state.canOcclude() && !state.propagatesSkylightDown(level, pos);
    }

    /**
     * Plain-vector counterpart of applyStageLightTransform, used for world-space ray and cloud
     * tests. It centers on the block, turns by facing about Y, tilts by attachment, then adds the
     * block center. Example: facing south, attachment up maps local (0.5, 0.70, 0.18) to block
     * corner + (0.5, 0.70, 0.82).
     */
    private static Vec3 localToWorld(BlockPos blockPos, Direction attachment, Direction facing, float localX, float localY, float localZ) {
        Vec3 vector = new Vec3(localX - 0.5, localY - 0.5, localZ - 0.5);
        float yaw = -getYRotation(facing) * ((float) Math.PI / 180.0F);
        double cos = Mth.cos(yaw);
        double sin = Mth.sin(yaw);
        vector = new Vec3(vector.x * cos + vector.z * sin, vector.y, -vector.x * sin + vector.z * cos);
        vector = rotateForAttachment(vector, attachment);
        return new Vec3(blockPos.getX() + 0.5 + vector.x, blockPos.getY() + 0.5 + vector.y, blockPos.getZ() + 0.5 + vector.z);
    }

    /**
     * Pose stack rotations act on vertices in reverse order, so geometry is first turned by facing
     * and then tilted by attachment, matching the vector order in localToWorld.
     */
    private static void applyStageLightTransform(PoseStack poseStack, Direction attachment, Direction facing) {
        poseStack.translate(0.5, 0.5, 0.5);
        switch (attachment) {
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
            case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            default -> {
            }
        }
        poseStack.mulPose(Axis.YP.rotationDegrees(-getYRotation(facing)));
        poseStack.translate(-0.5, -0.5, -0.5);
    }

    /**
     * Each case equals the pose rotation applyStageLightTransform uses for that attachment: 180
     * degrees about X for down, ∓90 about X for north and south, ∓90 about Z for east and west.
     */
    private static Vec3 rotateForAttachment(Vec3 vector, Direction attachment) {
        return switch (attachment) {
            case DOWN -> new Vec3(vector.x, -vector.y, -vector.z);
            case NORTH -> new Vec3(vector.x, vector.z, -vector.y);
            case SOUTH -> new Vec3(vector.x, -vector.z, vector.y);
            case EAST -> new Vec3(vector.y, -vector.x, vector.z);
            case WEST -> new Vec3(-vector.y, vector.x, vector.z);
            default -> vector;
        };
    }

    /**
     * Draws two crossed trapezoid quads along the beam. The core maps alpha through a 0.35 power
     * curve so dim beams keep a visible core. Example: alpha 135 at full brightness gives 245;
     * alpha 67 gives about 192. The glow is capped at 165 and fades to 72% at the end.
     */
    private static void renderLaserBeam(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay,
            float startX, float startY, float startZ, float endX, float endY, float endZ, BeamSides sides, float halfWidth, int colorRgb, int alpha,
            boolean core, float brightnessScale) {
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix4f = pose.pose();
        Matrix3f matrix3f = pose.normal();
        int red = colorRgb >> 16 & 255;
        int green = colorRgb >> 8 & 255;
        int blue = colorRgb & 255;
        int drawAlpha = core
            ? Mth.clamp(Math.round(245.0F * (float) Math.pow(Mth.clamp(alpha / 135.0F, 0.0F, 1.0F), 0.35) * brightnessScale), 0, 245)
            : Mth.clamp(alpha, 0, 165);
        int endAlpha = core
            ? Math.round(drawAlpha * 0.98F)
            : Mth.clamp(resolveBeamEndAlpha(alpha), 0, 165);

        putBeamQuad(consumer, matrix4f, matrix3f, sprite, packedOverlay, startX, startY, startZ, endX, endY, endZ,
            sides.firstX(), sides.firstY(), sides.firstZ(), halfWidth, LASER_END_WIDTH_SCALE, red, green, blue, drawAlpha, endAlpha);
        putBeamQuad(consumer, matrix4f, matrix3f, sprite, packedOverlay, startX, startY, startZ, endX, endY, endZ,
            sides.secondX(), sides.secondY(), sides.secondZ(), halfWidth, LASER_END_WIDTH_SCALE, red, green, blue, drawAlpha, endAlpha);
    }

    /**
     * Only the crossed core gets the second quad; the soft glow is a single quad. The core alpha
     * is linear: 144 at full brightness gives 245, ending at 240.
     */
    private static void renderDiscoBeam(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay,
            float startX, float startY, float startZ, float endX, float endY, float endZ, BeamSides sides, float halfWidth, int colorRgb, int alpha,
            boolean crossed, float brightnessScale) {
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix4f = pose.pose();
        Matrix3f matrix3f = pose.normal();
        int red = colorRgb >> 16 & 255;
        int green = colorRgb >> 8 & 255;
        int blue = colorRgb & 255;
        int startAlpha = crossed
            ? Math.round(245.0F * Mth.clamp(alpha / 144.0F, 0.0F, 1.0F) * brightnessScale)
            : Mth.clamp(alpha, 0, 165);
        int endAlpha = crossed
            ? Math.round(startAlpha * 0.98F)
            : Mth.clamp(resolveBeamEndAlpha(alpha), 0, 165);

        putBeamQuad(consumer, matrix4f, matrix3f, sprite, packedOverlay, startX, startY, startZ, endX, endY, endZ,
            sides.firstX(), sides.firstY(), sides.firstZ(), halfWidth, LASER_END_WIDTH_SCALE, red, green, blue, startAlpha, endAlpha);
        if (crossed) {
            putBeamQuad(consumer, matrix4f, matrix3f, sprite, packedOverlay, startX, startY, startZ, endX, endY, endZ,
                sides.secondX(), sides.secondY(), sides.secondZ(), halfWidth, LASER_END_WIDTH_SCALE, red, green, blue, startAlpha, endAlpha);
        }
    }

    // Two unit vectors perpendicular to the beam direction, used for the crossed quads.
    private static BeamSides calculateBeamSides(float startX, float startY, float startZ, float endX, float endY, float endZ) {
        // Both results are unit vectors perpendicular to the beam. The first is horizontal, (-dz,
        // 0, dx) normalized; the second is the direction crossed with the first.
        float directionX = endX - startX;
        float directionY = endY - startY;
        float directionZ = endZ - startZ;
        float directionLength = Mth.sqrt(directionX * directionX + directionY * directionY + directionZ * directionZ);
        if (directionLength <= 0.0001F) {
            return new BeamSides(1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
        }

        directionX /= directionLength;
        directionY /= directionLength;
        directionZ /= directionLength;
        float firstX = -directionZ;
        float firstY = 0.0F;
        float firstZ = directionX;
        float firstLength = Mth.sqrt(firstX * firstX + firstZ * firstZ);
        // A vertical beam has no horizontal perpendicular, so world X is used instead.
        if (firstLength <= 0.0001F) {
            firstX = 1.0F;
            firstZ = 0.0F;
        } else {
            firstX /= firstLength;
            firstZ /= firstLength;
        }

        float secondX = directionY * firstZ - directionZ * firstY;
        float secondY = directionZ * firstX - directionX * firstZ;
        float secondZ = directionX * firstY - directionY * firstX;
        return new BeamSides(firstX, firstY, firstZ, secondX, secondY, secondZ);
    }

    /**
     * Emits one quad whose width grows from halfWidth at the start to halfWidth times
     * endWidthScale at the end, with the whole sprite mapped across it. Corners go start-minus,
     * start-plus, end-plus, end-minus.
     */
    private static void putBeamQuad(VertexConsumer consumer, Matrix4f matrix4f, Matrix3f matrix3f, TextureAtlasSprite sprite, int packedOverlay,
            float startX, float startY, float startZ, float endX, float endY, float endZ,
            float sideX, float sideY, float sideZ, float halfWidth, float endWidthScale,
            int red, int green, int blue, int startAlpha, int endAlpha) {
        float startSideX = sideX * halfWidth;
        float startSideY = sideY * halfWidth;
        float startSideZ = sideZ * halfWidth;
        float endSideX = startSideX * endWidthScale;
        float endSideY = startSideY * endWidthScale;
        float endSideZ = startSideZ * endWidthScale;
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, startX - startSideX, startY - startSideY, startZ - startSideZ, u0, v1, red, green, blue, startAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, startX + startSideX, startY + startSideY, startZ + startSideZ, u1, v1, red, green, blue, startAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, endX + endSideX, endY + endSideY, endZ + endSideZ, u1, v0, red, green, blue, endAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, endX - endSideX, endY - endSideY, endZ - endSideZ, u0, v0, red, green, blue, endAlpha);
    }

    /**
     * Alphas of 4 or less pass through, with negatives raised to 0. Larger ones drop to 72% but
     * not below 4. Example: 100 gives 72 and 5 gives 4.
     */
    private static int resolveBeamEndAlpha(int alpha) {
        return alpha <= 4 ? Math.max(0, alpha) : Math.max(4, Math.round(alpha * 0.72F));
    }

    /**
     * The dot is a flat square of side 2 * radius in the local XZ plane at the beam end; it does
     * not tilt with the beam. Its alpha is half the given value.
     */
    private static void renderDiscoDot(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedOverlay,
            float centerX, float centerY, float centerZ, float radius, int colorRgb, int alpha) {
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix4f = pose.pose();
        Matrix3f matrix3f = pose.normal();
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        int red = colorRgb >> 16 & 255;
        int green = colorRgb >> 8 & 255;
        int blue = colorRgb & 255;
        int dotAlpha = alpha / 2;

        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, centerX - radius, centerY, centerZ - radius, u0, v1, red, green, blue, dotAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, centerX + radius, centerY, centerZ - radius, u1, v1, red, green, blue, dotAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, centerX + radius, centerY, centerZ + radius, u1, v0, red, green, blue, dotAlpha);
        putBeamVertex(consumer, matrix4f, matrix3f, packedOverlay, centerX - radius, centerY, centerZ + radius, u0, v0, red, green, blue, dotAlpha);
    }

    /**
     * Emits six faces of an axis-aligned box in the local frame, each with the whole sprite mapped
     * across it and a face normal along one axis.
     */
    private static void renderBox(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int packedLight, int packedOverlay, int colorRgb,
            float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix4f = pose.pose();
        Matrix3f matrix3f = pose.normal();
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        int red = colorRgb >> 16 & 255;
        int green = colorRgb >> 8 & 255;
        int blue = colorRgb & 255;

        // The sprite's v1 is passed as the quad's first v, so each face's first two corners take
        // the sprite's bottom edge.
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue,
            maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
            u0, v1, u1, v0, 0.0F, 0.0F, -1.0F);
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue,
            minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
            u0, v1, u1, v0, 0.0F, 0.0F, 1.0F);
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue,
            minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
            u0, v1, u1, v0, -1.0F, 0.0F, 0.0F);
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue,
            maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
            u0, v1, u1, v0, 1.0F, 0.0F, 0.0F);
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue,
            minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ,
            u0, v1, u1, v0, 0.0F, 1.0F, 0.0F);
        putBoxQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay, red, green, blue,
            minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ,
            u0, v1, u1, v0, 0.0F, -1.0F, 0.0F);
    }

    private static void putBoxQuad(VertexConsumer consumer, Matrix4f matrix4f, Matrix3f matrix3f, int packedLight, int packedOverlay,
            int red, int green, int blue, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
            float x4, float y4, float z4, float u0, float v0, float u1, float v1, float normalX, float normalY, float normalZ) {
        putBoxVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x1, y1, z1, u0, v0, red, green, blue, normalX, normalY, normalZ);
        putBoxVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x2, y2, z2, u1, v0, red, green, blue, normalX, normalY, normalZ);
        putBoxVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x3, y3, z3, u1, v1, red, green, blue, normalX, normalY, normalZ);
        putBoxVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x4, y4, z4, u0, v1, red, green, blue, normalX, normalY, normalZ);
    }

    /**
     * Box vertices are fully opaque; only beams use vertex alpha.
     */
    private static void putBoxVertex(VertexConsumer consumer, Matrix4f matrix4f, Matrix3f matrix3f, int packedLight, int packedOverlay,
            float x, float y, float z, float u, float v, int red, int green, int blue, float normalX, float normalY, float normalZ) {
        consumer.addVertex(matrix4f, x, y, z)
            .setColor(red, green, blue, 255)
            .setUv(u, v)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(normalX, normalY, normalZ);
    }

    /**
     * Beam vertices ignore world light by using full brightness and share a fixed up normal. Alpha
     * is clamped to 0 to 255.
     */
    private static void putBeamVertex(VertexConsumer consumer, Matrix4f matrix4f, Matrix3f matrix3f, int packedOverlay,
            float x, float y, float z, float u, float v, int red, int green, int blue, int alpha) {
        consumer.addVertex(matrix4f, x, y, z)
            .setColor(red, green, blue, Mth.clamp(alpha, 0, 255))
            .setUv(u, v)
            .setOverlay(packedOverlay)
            .setLight(LightTexture.FULL_BRIGHT)
            .setNormal(0.0F, 1.0F, 0.0F);
    }

    /**
     * Converts a stored color into 24-bit RGB for this frame. Lasers cycle faster than other light
     * types in both special modes.
     */
    private static int resolveColor(int colorValue, double ageInTicks, StageLightType lightType) {
        // Special value just above 0xFFFFFF: continuously cycling hue.
        if (colorValue == 0x1000000) {
            // A full hue turn takes 1 / 0.012 ≈ 83 ticks for lasers and 1 / 0.009 ≈ 111 ticks
            // otherwise.
            double hue = positiveModulo(ageInTicks * (lightType == StageLightType.LASER ? 0.012 : 0.009), 1.0);
            return Mth.hsvToRgb((float) hue, 0.88F, 1.0F) & 0x00FFFFFF;
        }
        // Special value: blend through a fixed palette.
        if (colorValue == 0x1000001) {
            // Example: a laser at tick 40 is in cycle 2, blending palette entries 2 and 3 at
            // progress 8 / 16 = 0.5.
            int[] colors = {0x32F6FF, 0xFF4FA3, 0x62FF9A, 0xFFD966, 0xB077FF, 0xFFFFFF};
            double cycleTicks = lightType == StageLightType.LASER ? 16.0 : 22.0;
            long cycle = (long) Math.floor(ageInTicks / cycleTicks);
            int index = Math.floorMod(cycle, colors.length);
            int nextIndex = (index + 1) % colors.length;
            float progress = (float) (positiveModulo(ageInTicks, cycleTicks) / cycleTicks);
            return lerpColor(colors[index], colors[nextIndex], progress);
        }
        return colorValue & 0x00FFFFFF;
    }

    /**
     * Interpolates each 8-bit channel separately and packs the result without alpha.
     */
    private static int lerpColor(int from, int to, float progress) {
        int red = Mth.lerpInt(progress, from >> 16 & 255, to >> 16 & 255);
        int green = Mth.lerpInt(progress, from >> 8 & 255, to >> 8 & 255);
        int blue = Mth.lerpInt(progress, from & 255, to & 255);
        return red << 16 | green << 8 | blue;
    }

    /**
     * Only the hue-cycle value gives each disco beam its own palette color; every other value,
     * including the palette blend, uses the single resolved color. The step advances every 9 ticks
     * and is offset by beam index. Example: tick 20, beam 7 gives (2 + 7) mod 8 = 1.
     */
    private static int resolveDiscoBeamColor(int rawColorValue, int resolvedColor, int beamIndex, double ageInTicks) {
        if (rawColorValue != 0x1000000) {
            return resolvedColor & 0x00FFFFFF;
        }
        long colorStep = (long) Math.floor(ageInTicks / 9.0);
        int paletteIndex = Math.floorMod(colorStep + beamIndex, DISCO_BEAM_COLORS.length);
        return DISCO_BEAM_COLORS[paletteIndex];
    }

    /**
     * Brightness is clamped to 0 to 1 and the result capped at 165. Example: 135 at 0.5 gives 67.
     */
    private static int scaledAlpha(int alpha, float brightnessScale) {
        return Mth.clamp((int) (alpha * Mth.clamp(brightnessScale, 0.0F, 1.0F)), 0, 165);
    }

    private static float sinAnimation(double radians) {
        return Mth.sin(wrapAnimationRadians(radians));
    }

    private static float cosAnimation(double radians) {
        return Mth.cos(wrapAnimationRadians(radians));
    }

    /**
     * Java's % keeps the sign, so negative phases, such as disco mode 2, stay in (-2π, 0].
     */
    private static float wrapAnimationRadians(double radians) {
        return (float) (radians % TWO_PI);
    }

    /**
     * Shifts negative remainders up by one modulus. Example: -0.5 mod 1 gives 0.5.
     */
    private static double positiveModulo(double value, double modulus) {
        double result = value % modulus;
        return result < 0.0 ? result + modulus : result;
    }

    /**
     * Uses the camera entity's distance to the block center; with no camera entity no beams are
     * drawn.
     */
    private static boolean isCameraNear(StageLightBlockEntity blockEntity) {
        if (Minecraft.getInstance().cameraEntity == null) {
            return false;
        }
        return Minecraft.getInstance().cameraEntity.distanceToSqr(Vec3.atCenterOf(blockEntity.getBlockPos())) <= RENDER_DISTANCE_SQR;
    }

    /**
     * Degrees turned about Y for each facing. North and the vertical directions use 0.
     */
    private static float getYRotation(Direction direction) {
        return switch (direction) {
            case SOUTH -> 180.0F;
            case EAST -> 90.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }

    /**
     * Looks up the sprite in the block atlas, the same atlas the render types bind.
     */
    private static TextureAtlasSprite getSprite(ResourceLocation texture) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture);
    }

    /**
     * Two unit vectors perpendicular to a beam and to each other, used for the two crossed quads
     * and the cloud extent.
     */
    private record BeamSides(
        float firstX,
        float firstY,
        float firstZ,
        float secondX,
        float secondY,
        float secondZ
    ) {
    }

    /**
     * phase is the raw animation time, used again for the mode 1 pulse. yaw, pitch and fanOpening
     * are in degrees.
     */
    private record LaserMotion(double phase, float yaw, float pitch, float fanOpening) {
    }

    /**
     * Snapshot of everything renderLaser needs, taken in render so the late pass draws the same
     * frame's values.
     */
    private record LateLaserBeam(
        StageLightBlockEntity blockEntity,
        Direction attachment,
        Direction facing,
        LaserMotion motion,
        int colorRgb,
        int effectMode,
        int brightness,
        int beamSize,
        int beamRange,
        int packedOverlay
    ) {
    }

    /**
     * Extending RenderStateShard lets these static factories use its protected shard constants.
     * The instance itself carries only empty setup and clear actions.
     */
    private static final class StageLightBeamRenderState extends RenderStateShard {
        private StageLightBeamRenderState() {
            super("stagebox_light_beam_state", () -> {
            }, () -> {
            });
        }

        /**
         * Glow type for beams drawn in the normal pass, on the translucent target.
         */
        private static RenderType create() {
            return create("stagebox_light_beam", false);
        }

        private static RenderType createLateLaser() {
            return create("stagebox_late_laser_beam", true);
        }

        /**
         * mainTarget selects both the name and the output, so late and normal cores stay separate
         * types.
         */
        private static RenderType createLaserCore(boolean mainTarget) {
            return create(mainTarget ? "stagebox_late_laser_core" : "stagebox_laser_core", mainTarget, true);
        }

        private static RenderType create(String name, boolean mainTarget) {
            return create(name, mainTarget, false);
        }

        /**
         * Glow uses lightning blending, an additive blend, and core uses ordinary translucent
         * blending. Both are unculled so either side of a quad shows. They test depth with LEQUAL
         * so terrain hides them, and write color only so beams do not hide each other or later
         * geometry.
         */
        private static RenderType create(String name, boolean mainTarget, boolean core) {
            RenderType.CompositeState compositeState = RenderType.CompositeState.builder()
                .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(InventoryMenu.BLOCK_ATLAS, false, false))
                .setTransparencyState(core ? TRANSLUCENT_TRANSPARENCY : LIGHTNING_TRANSPARENCY)
                .setCullState(NO_CULL)
                .setLightmapState(LIGHTMAP)
                .setOverlayState(OVERLAY)
                .setDepthTestState(LEQUAL_DEPTH_TEST)
                .setWriteMaskState(COLOR_WRITE)
                .setOutputState(mainTarget ? MAIN_TARGET : TRANSLUCENT_TARGET)
                .createCompositeState(true);
            // Quads in the entity vertex format with a 512-byte initial buffer. The type does not
            // affect crumbling and is sorted on upload, which ordered translucent drawing needs.
            return RenderType.create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 512, false, true, compositeState);
        }
    }
}
