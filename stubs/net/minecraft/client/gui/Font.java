// Stand-in for the Minecraft/Forge API (not part of StageBox): deterministic text metrics (6 px per char, 9 px lines).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import org.joml.Matrix4f;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return text == null ? 0 : width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    public String plainSubstrByWidth(String text, int maxWidth, boolean fromEnd) {
        int chars = Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
        return fromEnd ? text.substring(text.length() - chars) : text.substring(0, chars);
    }

    /**
     * displayMode, backgroundColor and packedLight are ignored here, and a drop shadow adds no
     * quads, whereas the game's Font draws the shadow as a second, offset copy of the text.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLight) {
        // Records one quad per visible glyph into the text buffer, so drawn text can be seen by tests.
        if (text != null && bufferSource != null) {
            var consumer = bufferSource.getBuffer(net.minecraft.client.renderer.RenderType.text(
                    net.minecraft.resources.ResourceLocation.withDefaultNamespace("default")));
            float glyphX = x;
            for (int i = 0; i < text.length(); i++, glyphX += CHAR_WIDTH) {
                if (Character.isWhitespace(text.charAt(i))) {
                    continue;
                }
                consumer.addVertex(pose, glyphX, y, 0.0F).setColor(color);
                consumer.addVertex(pose, glyphX, y + 8.0F, 0.0F).setColor(color);
                consumer.addVertex(pose, glyphX + CHAR_WIDTH, y + 8.0F, 0.0F).setColor(color);
                consumer.addVertex(pose, glyphX + CHAR_WIDTH, y, 0.0F).setColor(color);
            }
        }
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    /** Stand-in helper: greedy word wrap of plain text to the given pixel width. */
    public List<String> splitToLines(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public enum DisplayMode {
        POLYGON_OFFSET
    }
}
