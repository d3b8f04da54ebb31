// Stand-in for the Minecraft/Forge API (not part of StageBox): render types as cached identity objects, nothing drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds render types that carry only a name, caching the texture-keyed factories so a repeat call
 * with the same key gives the same object; the composite state is built but not kept.
 */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType cached(String key, VertexFormat format, VertexFormat.Mode mode) {
        // Every factory type gets buffer size 1536 and an empty composite state, unlike Minecraft,
        // where each factory sets its own shader, texture and transparency.
        return CACHE.computeIfAbsent(key, k -> create(k, format, mode, 1536, true, false,
                CompositeState.builder().createCompositeState(true)));
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return cached("entity_solid:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return cached("entity_cutout_no_cull:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return cached("entity_translucent:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType lines() {
        return cached("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    }

    public static RenderType text(ResourceLocation texture) {
        return cached("text:" + texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS);
    }

    static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // The composite state passed in is dropped, so two render types differ only by name.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;

        CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = List.copyOf(states);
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

        public CompositeStateBuilder setOutputState(RenderStateShard.OutputStateShard state) {
            return with(state);
        }

        public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) {
            return with(state);
        }

        public CompositeState createCompositeState(boolean outline) {
            return new CompositeState(states, outline);
        }
    }
}
