// Stand-in for the Minecraft/Forge API (not part of StageBox): vertex-buffer lookup per render type; the buffer source only counts vertices.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * The buffer source gives one counting consumer per render type, folds its count into a per-type
 * total when its batch ends, and reports pending plus flushed vertices.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, CountingConsumer> buffers = new LinkedHashMap<>();
        private final Map<RenderType, Integer> flushed = new LinkedHashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new CountingConsumer());
        }

        public void endBatch() {
            for (RenderType type : buffers.keySet().toArray(new RenderType[0])) {
                endBatch(type);
            }
        }

        /**
         * Ending a batch draws nothing here, unlike Minecraft; it only moves the count into the
         * flushed totals.
         */
        public void endBatch(RenderType renderType) {
            CountingConsumer consumer = buffers.remove(renderType);
            if (consumer != null) {
                flushed.merge(renderType, consumer.vertices, Integer::sum);
            }
        }

        /** Stand-in hook: vertices emitted for a render type since creation (pending plus flushed). */
        public int vertexCount(RenderType renderType) {
            CountingConsumer pending = buffers.get(renderType);
            return flushed.getOrDefault(renderType, 0) + (pending == null ? 0 : pending.vertices);
        }

        /** Stand-in hook: total vertices emitted through this source. */
        public int totalVertexCount() {
            int total = 0;
            for (int count : flushed.values()) {
                total += count;
            }
            for (CountingConsumer consumer : buffers.values()) {
                total += consumer.vertices;
            }
            return total;
        }
    }

    /** Stand-in vertex sink that only counts vertices. */
    final class CountingConsumer implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
