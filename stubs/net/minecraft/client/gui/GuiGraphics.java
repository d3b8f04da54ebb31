// Stand-in for the Minecraft/Forge API (not part of StageBox): GUI drawing; records text and optionally paints fills/text into an image.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final BufferedImage image;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final MultiBufferSource.BufferSource bufferSource;
    /** Stand-in record of every string drawn, in order (for headless checks). */
    public final List<String> drawnText = new ArrayList<>();
    /** Stand-in count of fill calls. */
    public int fillCount;

    public GuiGraphics() {
        this(null);
    }

    /** Stand-in: draws fills and text into the given image (GUI coordinates = pixels). */
    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.bufferSource = new MultiBufferSource.BufferSource();
    }

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.image = null;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return image != null ? image.getWidth() : Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return image != null ? image.getHeight() : Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
    }

    public void setColor(float red, float green, float blue, float alpha) {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fill(minX, minY, maxX, maxY, 0, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {
        fillCount++;
        paintRect(minX, minY, maxX, maxY, color);
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
        fill(minX, minY, maxX, maxY, colorFrom);
    }

    public void hLine(int minX, int maxX, int y, int color) {
        if (maxX < minX) {
            int t = minX;
            minX = maxX;
            maxX = t;
        }
        fill(minX, y, maxX + 1, y + 1, color);
    }

    public void vLine(int x, int minY, int maxY, int color) {
        if (maxY < minY) {
            int t = minY;
            minY = maxY;
            maxY = t;
        }
        fill(x, minY + 1, x + 1, maxY, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        scissors.push(new Rectangle(minX, minY, Math.max(0, maxX - minX), Math.max(0, maxY - minY)));
    }

    public void disableScissor() {
        if (!scissors.isEmpty()) {
            scissors.pop();
        }
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        drawnText.add(text);
        paintText(text, x, y, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        int lineY = y;
        for (String line : font.splitToLines(text.getString(), lineWidth)) {
            drawString(font, line, x, lineY, color, false);
            lineY += font.lineHeight;
        }
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {
    }

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        drawnText.add(text.getString());
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (Component line : lines) {
            drawnText.add(line.getString());
        }
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
    }

    /** Stand-in: the image drawn into, or null. */
    public BufferedImage image() {
        return image;
    }

    private void paintRect(int minX, int minY, int maxX, int maxY, int color) {
        if (image == null) {
            return;
        }
        Vector3f a = pose.last().pose().transformPosition(minX, minY, 0.0F, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(maxX, maxY, 0.0F, new Vector3f());
        int x0 = Math.round(Math.min(a.x, b.x));
        int y0 = Math.round(Math.min(a.y, b.y));
        int x1 = Math.round(Math.max(a.x, b.x));
        int y1 = Math.round(Math.max(a.y, b.y));
        Graphics2D g = prepare(color, false);
        g.fillRect(x0, y0, x1 - x0, y1 - y0);
        g.dispose();
    }

    private void paintText(String text, int x, int y, int color) {
        if (image == null || text.isEmpty()) {
            return;
        }
        Vector3f p = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        Graphics2D g = prepare(color, true);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
        g.drawString(text, Math.round(p.x), Math.round(p.y) + 8);
        g.dispose();
    }

    private Graphics2D prepare(int color, boolean text) {
        Graphics2D g = image.createGraphics();
        int alpha = color >>> 24;
        if (text && alpha < 4) {
            alpha = 255;
        }
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(new Color(color >> 16 & 255, color >> 8 & 255, color & 255, alpha));
        if (!scissors.isEmpty()) {
            g.setClip(scissors.peek());
        }
        return g;
    }
}
