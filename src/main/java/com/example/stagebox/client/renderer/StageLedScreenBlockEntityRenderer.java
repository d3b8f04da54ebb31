/*
 * Renders a multi-block LED screen. Every block draws a dark backing panel on its facing side, and
 * only the group's root block draws the text across the whole group rectangle. Layout (root
 * position, facing, column extent, width, height) comes from the block entity's cached group info,
 * while power state, text, colour, mode, speed, brightness and scale are read from the root so all
 * blocks in a group agree. renderText builds a font-space matrix at the group's corner, picks a
 * start position by mode, then draws glyph by glyph and skips any glyph outside the rectangle.
 * shouldRenderOffScreen returning true stops the renderer being culled by the single block's
 * bounds.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

public class StageLedScreenBlockEntityRenderer implements BlockEntityRenderer<StageLedScreenBlockEntity> {
    private static final ResourceLocation PANEL_TEXTURE = ResourceLocation.withDefaultNamespace("block/white_concrete");
    /**
     * The panel sits 0.002 in front of the face and the text 0.004, so text draws over the panel
     * and the panel over the block.
     */
    private static final float PANEL_OFFSET = 0.002F;
    private static final float TEXT_OFFSET = 0.004F;
    // Blocks per font pixel at 100 % text scale: an 8-pixel glyph is 0.6 blocks tall.
    private static final float PIXEL_BLOCKS = 0.075F;
    /**
     * Glyph height in font pixels, used to centre, scroll and bound the text vertically.
     */
    private static final int GLYPH_HEIGHT = 8;
    /**
     * Both panel colours are near black; the on colour is slightly lighter and bluer.
     */
    private static final int PANEL_OFF_COLOR = 0x050505;
    private static final int PANEL_ON_COLOR = 0x0C0D10;

    private final Font font;

    public StageLedScreenBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(StageLedScreenBlockEntity screen, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Level level = screen.getLevel();
        if (level == null) {
            return;
        }
        StageLedScreenBlockEntity.LedScreenGroupInfo info = screen.getCachedGroupInfo();
        // Without group info nothing is drawn, not even the panel.
        if (info == null) {
            return;
        }
        boolean isRoot = info.rootPos().equals(screen.getBlockPos());
        // A non-root block reads the power state from its root; if the root is not a loaded LED
        // screen entity, it falls back to its own state.
        StageLedScreenBlockEntity root = isRoot
                ? screen
                : level.getBlockEntity(info.rootPos()) instanceof StageLedScreenBlockEntity rootScreen ? rootScreen : screen;
        boolean on = root.isScreenOn();

        // The panel is drawn for every block; when on it ignores world light so it looks lit.
        renderPanel(poseStack, bufferSource, info.facing(), on, on ? LightTexture.FULL_BRIGHT : packedLight, packedOverlay);
        // Only the root draws text, so the text spans the group once instead of once per block;
        // empty text or zero brightness draws none.
        if (!isRoot || !on || root.getDisplayText().isEmpty() || root.getBrightnessPercent() <= 0) {
            return;
        }
        renderText(root, info, (double) level.getGameTime() + partialTick, poseStack, bufferSource);
    }

    private static void renderPanel(PoseStack poseStack, MultiBufferSource bufferSource, Direction facing,
                                    boolean on, int light, int overlay) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(PANEL_TEXTURE);
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        Matrix4f matrix = poseStack.last().pose();
        // side is the column axis across the face, and the panel spans half a block either way
        // along it from the face centre.
        Direction side = StageLedScreenBlock.getHorizontalDirection(facing);
        float nx = facing.getStepX();
        float nz = facing.getStepZ();
        float sx = side.getStepX() * 0.5F;
        float sz = side.getStepZ() * 0.5F;
        // Block centre pushed half a block plus the offset along the facing, e.g. facing north (z
        // step -1) gives cz = -0.002.
        float cx = 0.5F + nx * (0.5F + PANEL_OFFSET);
        float cz = 0.5F + nz * (0.5F + PANEL_OFFSET);
        int color = on ? PANEL_ON_COLOR : PANEL_OFF_COLOR;
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        // Corners go along the side at y 0, then back along it at y 1, with the sprite's bottom v
        // at y 0.
        putVertex(consumer, matrix, cx - sx, 0.0F, cz - sz, sprite.getU0(), sprite.getV1(), red, green, blue, light, overlay, nx, nz);
        putVertex(consumer, matrix, cx + sx, 0.0F, cz + sz, sprite.getU1(), sprite.getV1(), red, green, blue, light, overlay, nx, nz);
        putVertex(consumer, matrix, cx + sx, 1.0F, cz + sz, sprite.getU1(), sprite.getV0(), red, green, blue, light, overlay, nx, nz);
        putVertex(consumer, matrix, cx - sx, 1.0F, cz - sz, sprite.getU0(), sprite.getV0(), red, green, blue, light, overlay, nx, nz);
    }

    private static void putVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v,
                                  int red, int green, int blue, int light, int overlay, float normalX, float normalZ) {
        consumer.addVertex(matrix, x, y, z)
                .setColor(red, green, blue, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(normalX, 0.0F, normalZ);
    }

    private void renderText(StageLedScreenBlockEntity root, StageLedScreenBlockEntity.LedScreenGroupInfo info,
                            double ageInTicks, PoseStack poseStack, MultiBufferSource bufferSource) {
        Direction facing = info.facing();
        Direction side = StageLedScreenBlock.getHorizontalDirection(facing);
        // Block size of one font pixel, e.g. 200 % scale makes it 0.15 blocks.
        float pixel = PIXEL_BLOCKS * StageLedScreenBlockEntity.clampTextScale(root.getTextScalePercent()) / 100.0F;

        // Top-left corner of the group's rectangle as the viewer sees it, relative to the root block.
        float leftEdge = info.maxColumn() + 0.5F;
        // maxColumn columns along side from the root, plus half a block, reaches the group's outer
        // edge, e.g. maxColumn 2 gives 2.5 blocks from the root's centre.
        float originX = 0.5F + side.getStepX() * leftEdge + facing.getStepX() * (0.5F + TEXT_OFFSET);
        float originZ = 0.5F + side.getStepZ() * leftEdge + facing.getStepZ() * (0.5F + TEXT_OFFSET);
        // The text origin sits heightBlocks above the root block's base.
        float originY = info.heightBlocks();

        poseStack.pushPose();
        Matrix4f matrix = poseStack.last().pose();
        matrix.translate(originX, originY, originZ);
        // Font space: x to the viewer's right (against the column axis), y down, z toward the viewer.
        matrix.mul(new Matrix4f(
                -side.getStepX(), 0.0F, -side.getStepZ(), 0.0F,
                0.0F, -1.0F, 0.0F, 0.0F,
                facing.getStepX(), 0.0F, facing.getStepZ(), 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F));
        // After scaling, one unit in this matrix is one font pixel.
        matrix.scale(pixel, pixel, pixel);

        // Group size in font pixels, e.g. 4 blocks at 0.075 is about 53.3.
        float width = info.widthBlocks() / pixel;
        float height = info.heightBlocks() / pixel;
        String text = root.getDisplayText();
        int textWidth = this.font.width(text);
        int mode = StageLedScreenBlockEntity.clampMode(root.getMode());
        double speed = StageLedScreenBlockEntity.clampSpeed(root.getSpeedPercent()) / 100.0;
        // At 100 % speed, travel grows by one unit (one font pixel for the scrolling modes) per
        // tick.
        double travel = ageInTicks * speed;
        float brightness = StageLedScreenBlockEntity.clampBrightness(root.getBrightnessPercent()) / 100.0F;

        // Centred by default; modes below replace x, y or the visible count.
        float x = (width - textWidth) / 2.0F;
        float y = (height - GLYPH_HEIGHT) / 2.0F;
        int visibleChars = Integer.MAX_VALUE;
        switch (mode) {
            // Text enters from the right edge and moves left, wrapping after width + textWidth so
            // it fully leaves before reappearing, e.g. width 50, textWidth 30, travel 20 gives x
            // 30.
            case 0 -> x = (float) (width - positiveModulo(travel, width + textWidth));
            // Mirror of mode 0: the text enters from the left and moves right.
            case 1 -> x = (float) (positiveModulo(travel, width + textWidth) - textWidth);
            case 3 -> {
                // Hidden during odd 10-unit spans of travel (10 ticks on, 10 off at 100 %); the
                // pose is popped before returning so the stack stays balanced.
                if (((long) Math.floor(travel / 10.0)) % 2L != 0L) {
                    poseStack.popPose();
                    return;
                }
            }
            // When the text is narrower than the group, x swings between 0 and width - textWidth;
            // when wider, between width - textWidth and 0.
            case 4 -> x = Math.min(0.0F, width - textWidth) + pingPong(travel, Math.abs(width - textWidth));
            case 6 -> y = (float) (height - positiveModulo(travel, height + GLYPH_HEIGHT));
            case 7 -> y = (float) (positiveModulo(travel, height + GLYPH_HEIGHT) - GLYPH_HEIGHT);
            // The same swing on y, using the glyph height.
            case 8 -> y = Math.min(0.0F, height - GLYPH_HEIGHT) + pingPong(travel, Math.abs(height - GLYPH_HEIGHT));
            case 9 -> {
                x = Math.min(0.0F, width - textWidth) + pingPong(travel, Math.abs(width - textWidth));
                // The 0.7 factor gives the vertical swing a different period from the horizontal
                // one, so the path drifts diagonally.
                y = Math.min(0.0F, height - GLYPH_HEIGHT) + pingPong(travel * 0.7, Math.abs(height - GLYPH_HEIGHT));
            }
            // One more glyph every 4 units; the cycle is text.length() + 8 steps long, so the full
            // text holds for the last steps before restarting.
            case 10 -> visibleChars = (int) positiveModulo(Math.floor(travel / 4.0), text.length() + 8.0);
            default -> {
            }
        }

        int index = 0;
        float charX = x;
        // i steps by code point, so a surrogate pair is drawn as one glyph; index counts glyphs
        // for the typewriter limit, the wave phase and the rainbow offset.
        for (int i = 0; i < text.length() && index < visibleChars; index++) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            String glyph = new String(Character.toChars(codePoint));
            int glyphWidth = this.font.width(glyph);
            float charY = y;
            if (mode == 11) {
                // Each glyph bobs up to 0.4 × 8 = 3.2 font pixels, phase-shifted 0.6 radians from
                // its neighbour.
                charY += (float) Math.sin(ageInTicks * speed * 0.2 + index * 0.6) * GLYPH_HEIGHT * 0.4F;
            }
            // Glyphs outside the group's rectangle are left out instead of hanging over the edge.
            if (charX >= 0.0F && charX + glyphWidth <= width && charY >= 0.0F && charY + GLYPH_HEIGHT <= height) {
                // The colour is made opaque with the alpha byte, then scaled by brightness.
                int rgb = resolveColor(root.getColorRgb(), mode, ageInTicks * speed, index);
                this.font.drawInBatch(glyph, charX, charY, 0xFF000000 | scale(rgb, brightness), false, matrix,
                        bufferSource, Font.DisplayMode.POLYGON_OFFSET, 0, LightTexture.FULL_BRIGHT);
            }
            // charX advances even for glyphs left out, so visible glyphs keep their spacing.
            charX += glyphWidth;
        }
        poseStack.popPose();
    }

    private static int resolveColor(int colorRgb, int mode, double time, int index) {
        // Mode 5 gives each glyph its own hue, 0.06 of a turn apart, with a full hue cycle every
        // 100 units of time.
        if (mode == 5) {
            return Mth.hsvToRgb((float) positiveModulo(time * 0.01 + index * 0.06, 1.0), 0.85F, 1.0F) & 0xFFFFFF;
        }
        // The rainbow colour value gives the whole text one shared, cycling hue.
        if (colorRgb == StageLedScreenBlockEntity.RAINBOW_COLOR) {
            return Mth.hsvToRgb((float) positiveModulo(time * 0.01, 1.0), 0.85F, 1.0F) & 0xFFFFFF;
        }
        return colorRgb & 0xFFFFFF;
    }

    private static int scale(int rgb, float brightness) {
        // Truncates rather than rounds, e.g. 255 at 0.5 gives 127.
        int red = (int) ((rgb >> 16 & 255) * brightness);
        int green = (int) ((rgb >> 8 & 255) * brightness);
        int blue = (int) ((rgb & 255) * brightness);
        return red << 16 | green << 8 | blue;
    }

    /**
     * Triangle wave 0 → range → 0 with period 2·range, e.g. range 10 and value 13 gives 7; zero
     * range stays at 0.
     */
    private static float pingPong(double value, float range) {
        if (range <= 0.0F) {
            return 0.0F;
        }
        double wrapped = positiveModulo(value, range * 2.0);
        return (float) (wrapped <= range ? wrapped : range * 2.0 - wrapped);
    }

    /**
     * Java's % keeps the sign, so -3 mod 10 becomes 7; a non-positive modulus returns 0, which
     * covers zero width or height.
     */
    private static double positiveModulo(double value, double modulus) {
        if (modulus <= 0.0) {
            return 0.0;
        }
        double result = value % modulus;
        return result < 0.0 ? result + modulus : result;
    }

    @Override
    public boolean shouldRenderOffScreen(StageLedScreenBlockEntity screen) {
        return true;
    }

    @Override
    public int getViewDistance() {
        // Renders out to 128 blocks.
        return 128;
    }
}
