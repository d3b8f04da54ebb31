/*
 * Draws every loaded pixel light on the client as one batch after block entities, rather than one
 * draw per block entity. Each frame it rebuilds a position map of the loaded pixels. It then walks
 * each loaded network component whose settings are active and bright, and works out each pixel's
 * animated colour from the component's shared settings and that pixel's index along the component.
 * For each lit pixel it writes a full-bright cube into a single entity buffer. The shared PIXELS
 * map must be filled before any cube is drawn, because renderPixel reads it to leave out faces
 * between neighbours; lastLevel records which level the map belongs to.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.entity.PixelLightBlockEntity;
import com.example.stagebox.pixel.PixelLightColor;
import com.example.stagebox.pixel.PixelLightMode;
import com.example.stagebox.pixel.PixelLightNetworkManager;
import com.example.stagebox.pixel.PixelLightSettings;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

import org.jetbrains.annotations.Nullable;

public final class PixelLightBatchRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("block/white_concrete");
    /**
     * Kept squared so the distance test compares against dx²+dy²+dz² without a square root; a
     * pixel whose centre is more than 160 blocks from the camera is skipped.
     */
    private static final double RENDER_DISTANCE_SQR = 160.0D * 160.0D;
    /**
     * Each side of the cube grows by this much, so a face spans -0.002 to 1.002 and sits just
     * outside the block's own surface.
     */
    private static final float INFLATE = 0.002F;
    /**
     * In WAVE mode one full main-to-secondary-and-back colour cycle spans 8 pixels along the
     * component.
     */
    private static final double WAVE_LENGTH_PIXELS = 8.0D;
    /**
     * At 100 % speed the CHASE/COMET head moves 10 pixels per second.
     */
    private static final double CHASE_PIXELS_PER_SECOND = 10.0D;
    /**
     * Per-frame lookup of loaded pixels by position, written by render and read by renderPixel for
     * face culling; static client-side state.
     */
    private static final Map<BlockPos, PixelLightBlockEntity> PIXELS = new HashMap<>();

    /**
     * The level PIXELS was last built for; clear(level) compares against it to decide whether the
     * map belongs to the level being dropped.
     */
    @Nullable
    private static Level lastLevel;

    private PixelLightBatchRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        // Every other stage returns at once, so the cubes are drawn after block entities and only
        // once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        if (level == null) {
            return;
        }
        if (lastLevel != level) {
            PIXELS.clear();
            lastLevel = level;
        }

        // Client marks from block entity load/unload are drained here; the server drains its own each tick.
        PixelLightNetworkManager.processPendingTopologyChanges(level);
        // Rebuilt from scratch every frame, so unloaded pixels drop out and newly loaded ones
        // appear with no separate bookkeeping.
        PIXELS.clear();
        for (PixelLightBlockEntity pixel : PixelLightBlockEntity.getLoadedPixels(level)) {
            PIXELS.put(pixel.getBlockPos(), pixel);
        }
        // With no loaded pixels the method returns before touching the atlas or the buffers.
        if (PIXELS.isEmpty()) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        // Partial tick keeps the animation smooth between ticks, e.g. game time 200 plus 0.5 gives
        // 200.5 ticks, which is 10.025 seconds.
        double ticks = (double) level.getGameTime() + event.getPartialTick();
        TextureAtlasSprite sprite = minecraft.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(TEXTURE);
        // Every cube shares one render type and one buffer, flushed once at the end.
        RenderType renderType = RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(renderType);
        // A fresh identity stack: each cube is placed by translating by its block position minus
        // the camera, so vertices are camera-relative.
        PoseStack poseStack = new PoseStack();
        boolean drew = false;

        for (PixelLightNetworkManager.PixelLightComponent component : PixelLightNetworkManager.getLoadedComponents(level)) {
            PixelLightSettings settings = component.settings(level);
            if (!settings.active() || settings.brightnessPercent() <= 0) {
                continue;
            }
            PixelLightMode mode = PixelLightMode.byId(settings.mode());
            int length = component.length();
            for (BlockPos pos : component.positions()) {
                // Component positions with no entry in the loaded map are skipped, and they are
                // never drawn or culled against.
                if (!PIXELS.containsKey(pos)) {
                    continue;
                }
                double dx = pos.getX() + 0.5D - camera.x;
                double dy = pos.getY() + 0.5D - camera.y;
                double dz = pos.getZ() + 0.5D - camera.z;
                if (dx * dx + dy * dy + dz * dz > RENDER_DISTANCE_SQR) {
                    continue;
                }
                // The pixel's index along the component drives where it sits in the animation.
                int color = resolvePixelColor(settings, mode, component.indexOf(pos), length, ticks);
                // 0 is the dark result from resolvePixelColor, so nothing is drawn for it.
                if (color == 0) {
                    continue;
                }
                poseStack.pushPose();
                poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
                renderPixel(consumer, poseStack.last().pose(), sprite, pos, color);
                poseStack.popPose();
                drew = true;
            }
        }
        // The batch is flushed only if at least one vertex was written.
        if (drew) {
            buffers.endBatch(renderType);
        }
    }

    /**
     * Acts only when the given level is the one the map was built for; the next render then
     * rebuilds the map for whatever level is current.
     */
    public static void clear(Level level) {
        if (lastLevel == level) {
            PIXELS.clear();
            lastLevel = null;
        }
    }

    // 0 means dark; a lit colour is already scaled by brightness and animation and never 0.
    static int resolvePixelColor(PixelLightSettings settings, PixelLightMode mode, int index, int length, double ticks) {
        // At 20 ticks per second and speedPercent 100, cycles advances by one per second.
        double seconds = ticks / 20.0D;
        double speed = settings.speedPercent() / 100.0D;
        double cycles = seconds * speed;
        // Reverse mirrors the position only in modes that use direction, e.g. length 10 turns
        // index 2 into position 7.
        int position = mode.usesDirection() && settings.reverse() ? length - 1 - index : index;
        // Both colours are resolved at the position, so rainbow hues vary along the strip.
        int main = baseColor(settings.mainColorRgb(), position, length, cycles);
        int secondary = baseColor(settings.secondaryColorRgb(), position, length, cycles);
        int color;
        double intensity;
        switch (mode) {
            case PULSE -> {
                color = main;
                // Cosine easing between 0.15 and 1.0: cycles 0 gives 0.15 and cycles 0.5 gives
                // 1.0.
                intensity = 0.15D + 0.85D * (0.5D - 0.5D * Math.cos(cycles * Math.PI * 2.0D));
            }
            case STROBE -> {
                color = main;
                // Two flashes per cycle, each lit for the first 30 % of its half cycle.
                intensity = frac(cycles * 2.0D) < 0.3D ? 1.0D : 0.0D;
            }
            case ALTERNATE -> {
                // Neighbouring pixels take opposite colours and swap every half cycle, e.g.
                // position 3 at cycles 0.6 gives 3 + floor(1.2) = 4, which is even, so main.
                color = ((position + (long) Math.floor(cycles * 2.0D)) & 1L) == 0L ? main : secondary;
                intensity = 1.0D;
            }
            case WAVE -> {
                // blend runs from 0 to 1 along a sine wave, e.g. position 2 at cycles 0 gives
                // sin(π/2) = 1, which is fully secondary.
                double blend = 0.5D + 0.5D * Math.sin((position / WAVE_LENGTH_PIXELS - cycles) * Math.PI * 2.0D);
                color = lerpColor(main, secondary, blend);
                intensity = 1.0D;
            }
            case CHASE, COMET -> {
                int tail = settings.tailLength();
                // The head wraps after length + tail, so the tail clears the strip before
                // restarting, e.g. length 20, tail 5, speed 1, 3 s gives 30 % 25 = 5.
                double head = (seconds * CHASE_PIXELS_PER_SECOND * speed) % (length + tail);
                double behind = head - position;
                boolean comet = mode == PixelLightMode.COMET;
                // A pixel is in the tail when it is 0 to tail-1 behind the head; with tail 0 this
                // never holds, so the fade never divides by zero. With head 5, pixel 3 is 2 behind
                // and fade is 0.4: CHASE gives intensity 0.6, COMET gives 0.68 with its colour 40
                // % toward secondary.
                if (behind >= 0.0D && behind < tail) {
                    double fade = behind / tail;
                    color = comet ? lerpColor(main, secondary, fade) : main;
                    intensity = comet ? 1.0D - fade * 0.8D : 1.0D - fade;
                } else {
                    // Outside the tail CHASE is dark (intensity 0), while COMET shows the
                    // secondary colour at 20 %.
                    color = secondary;
                    intensity = comet ? 0.2D : 0.0D;
                }
            }
            default -> {
                color = main;
                intensity = 1.0D;
            }
        }
        // Brightness scales intensity after the mode is applied; results at or below 0.02 are
        // reported as dark.
        intensity *= settings.brightnessPercent() / 100.0D;
        if (intensity <= 0.02D) {
            return 0;
        }
        int red = (int) Math.round((color >> 16 & 255) * intensity);
        int green = (int) Math.round((color >> 8 & 255) * intensity);
        int blue = (int) Math.round((color & 255) * intensity);
        // The floor of 1 keeps a lit colour whose channels all round to 0 apart from the dark
        // value 0.
        return Math.max(1, red << 16 | green << 8 | blue);
    }

    private static int baseColor(int value, int position, int length, double cycles) {
        if (PixelLightColor.isRainbow(value)) {
            // position/length spreads one full hue circle along the component and drifts a quarter
            // turn per cycle, e.g. position 5 of 20 at cycles 0 gives hue 0.25; Math.max guards
            // length 0.
            float hue = (float) frac(position / (double) Math.max(1, length) + cycles * 0.25D);
            return Mth.hsvToRgb(hue, 1.0F, 1.0F) & 0xFFFFFF;
        }
        return value & 0xFFFFFF;
    }

    private static int lerpColor(int from, int to, double t) {
        // Interpolates each channel on its own: t 0 gives from, t 1 gives to.
        int red = (int) Math.round(Mth.lerp(t, from >> 16 & 255, to >> 16 & 255));
        int green = (int) Math.round(Mth.lerp(t, from >> 8 & 255, to >> 8 & 255));
        int blue = (int) Math.round(Mth.lerp(t, from & 255, to & 255));
        return red << 16 | green << 8 | blue;
    }

    private static double frac(double value) {
        // Also holds for negatives: frac(-0.25) is 0.75.
        return value - Math.floor(value);
    }

    // A cube over the block; faces touching another loaded pixel are left out.
    private static void renderPixel(VertexConsumer consumer, Matrix4f matrix, TextureAtlasSprite sprite, BlockPos pos, int color) {
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        float min = -INFLATE;
        float max = 1.0F + INFLATE;
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        for (Direction face : Direction.values()) {
            if (PIXELS.containsKey(pos.relative(face))) {
                continue;
            }
            // Four corners as x,y,z triples, in the order the uv pairs below are matched to.
            float[] corners = switch (face) {
                case DOWN -> new float[]{min, min, min, max, min, min, max, min, max, min, min, max};
                case UP -> new float[]{min, max, max, max, max, max, max, max, min, min, max, min};
                case NORTH -> new float[]{max, min, min, min, min, min, min, max, min, max, max, min};
                case SOUTH -> new float[]{min, min, max, max, min, max, max, max, max, min, max, max};
                case WEST -> new float[]{min, min, min, min, min, max, min, max, max, min, max, min};
                case EAST -> new float[]{max, min, max, max, min, min, max, max, min, max, max, max};
            };
            // Corner i takes pair i, so the first corner gets (u0, v1).
            float[] uv = {u0, v1, u1, v1, u1, v0, u0, v0};
            for (int i = 0; i < 4; i++) {
                // Full-bright light makes pixels glow whatever the world light; the normal is the
                // face's own direction.
                consumer.addVertex(matrix, corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                        .setColor(red, green, blue, 255)
                        .setUv(uv[i * 2], uv[i * 2 + 1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(face.getStepX(), face.getStepY(), face.getStepZ());
            }
        }
    }
}
