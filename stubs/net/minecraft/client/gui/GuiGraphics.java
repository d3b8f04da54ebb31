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
import org.joml.Vector3f;

/**
 * Records each string drawn and counts fill calls for headless checks; nothing is rasterised,
 * since the one constructor leaves the image null, so paintRect and paintText return at once.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final BufferedImage image;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    /** Stand-in record of every string drawn, in order (for headless checks). */
    public final List<String> drawnText = new ArrayList<>();
    /** Stand-in count of fill calls. */
    public int fillCount;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.image = null;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fill(minX, minY, maxX, maxY, 0, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {
        fillCount++;
        paintRect(minX, minY, maxX, maxY, color);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        // Unlike Minecraft, which intersects a new scissor with the one on top of the stack, this
        // stub pushes the rectangle as given.
        scissors.push(new Rectangle(minX, minY, Math.max(0, maxX - minX), Math.max(0, maxY - minY)));
    }

    public void disableScissor() {
        if (!scissors.isEmpty()) {
            scissors.pop();
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        drawnText.add(text);
        paintText(text, x, y, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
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

    /**
     * Empty body: unlike Minecraft, no textured quad is drawn and nothing is recorded.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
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
