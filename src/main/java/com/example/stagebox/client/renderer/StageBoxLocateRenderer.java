/*
 * Highlights one block position with a cyan line box for five seconds of game time. show records
 * the target, its level and an expiry tick in static fields that render reads. render runs from
 * RenderLevelStageEvent and draws the box each frame after block entities. It clears the state
 * once the time runs out, the level changes, the chunk unloads or the block entity is gone.
 */
package com.example.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

public final class StageBoxLocateRenderer {
    private static BlockPos target;
    private static Level targetLevel;
    private static long expiresAt;

    private StageBoxLocateRenderer() {}

    public static void show(BlockPos pos) {
        Level level = Minecraft.getInstance().level;
        // With no level or an unloaded chunk, the request is ignored and any current highlight
        // stays as it was.
        if (level == null || !level.hasChunkAt(pos)) {
            return;
        }

        target = pos.immutable();
        targetLevel = level;
        // 20 ticks per second times 5 seconds is 100 ticks; e.g. at game time 1000 the box expires
        // at 1100.
        expiresAt = level.getGameTime() + 20L * 5L;
    }

    public static void clear() {
        target = null;
        targetLevel = null;
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }

        Level level = Minecraft.getInstance().level;
        // If the client has no level while a target is set, level != targetLevel is true and the
        // check stops before level.getGameTime is called.
        if (target == null || level != targetLevel || level.getGameTime() >= expiresAt
                || !level.hasChunkAt(target) || level.getBlockEntity(target) == null) {
            clear();
            return;
        }

        var pose = new PoseStack();
        Vec3 cameraPos = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        pose.pushPose();
        // Subtracting the camera position makes the world-space box camera-relative.
        pose.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        // Inflating by 0.06 puts the lines just outside the block faces so they are not hidden
        // inside them.
        LevelRenderer.renderLineBox(
                pose,
                buffers.getBuffer(RenderType.lines()),
                new AABB(target).inflate(0.06D),
                0.20F, 0.96F, 1.0F,
                1.0F
        );
        pose.popPose();
        // Ending the lines batch here draws the box now, at this stage, instead of leaving it
        // queued in the shared buffer.
        buffers.endBatch(RenderType.lines());
    }
}
