// Stand-in for the Minecraft/Forge API (not part of StageBox): render types as cached identity objects, nothing drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    private static RenderType cached(String key, VertexFormat format, VertexFormat.Mode mode) {
        return CACHE.computeIfAbsent(key, k -> create(k, format, mode, 1536, true, false,
                CompositeState.builder().createCompositeState(true)));
    }

    public static RenderType solid() {
        return cached("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType cutoutMipped() {
        return cached("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType cutout() {
        return cached("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType translucent() {
        return cached("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return cached("entity_solid:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return cached("entity_cutout:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return cached("entity_cutout_no_cull:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return cached("entity_translucent:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return cached("entity_translucent_cull:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return cached("entity_translucent_emissive:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return cached("eyes:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) {
        return cached("beacon_beam:" + texture + ":" + translucent, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType lightning() {
        return cached("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public static RenderType lines() {
        return cached("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    }

    public static RenderType lineStrip() {
        return cached("line_strip", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINE_STRIP);
    }

    public static RenderType debugQuads() {
        return cached("debug_quads", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public static RenderType text(ResourceLocation texture) {
        return cached("text:" + texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS);
    }

    public static RenderType textSeeThrough(ResourceLocation texture) {
        return cached("text_see_through:" + texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS);
    }

    public static List<RenderType> chunkBufferLayers() {
        return List.of(solid(), cutoutMipped(), cutout(), translucent());
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int bufferSize() {
        return bufferSize;
    }

    public boolean affectsCrumbling() {
        return affectsCrumbling;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public boolean isOutline() {
        return false;
    }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
            this.state = state;
        }

        CompositeState state() {
            return state;
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;
        final boolean outline;

        CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = List.copyOf(states);
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState" + states;
        }
    }

    public static class CompositeStateBuilder {
        private final List<RenderStateShard> states = new ArrayList<>();

        CompositeStateBuilder() {
        }

        private CompositeStateBuilder with(RenderStateShard shard) {
            states.add(shard);
            return this;
        }

        public CompositeStateBuilder setTextureState(RenderStateShard.EmptyTextureStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setDepthTestState(RenderStateShard.DepthTestStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setLightmapState(RenderStateShard.LightmapStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setOverlayState(RenderStateShard.OverlayStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setLayeringState(RenderStateShard.LayeringStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setOutputState(RenderStateShard.OutputStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setTexturingState(RenderStateShard.TexturingStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setLineState(RenderStateShard.LineStateShard state) {
            return with(state);
        }

        public CompositeState createCompositeState(boolean outline) {
            return new CompositeState(states, outline);
        }
    }
}
