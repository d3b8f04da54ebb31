// Stand-in for the Minecraft/Forge API (not part of StageBox): mod-bus client events for entity/block-entity renderers.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            // In this stub the provider is only recorded in the map, replacing any earlier one for
            // the same type; Forge instead passes it straight to the game's block-entity renderer
            // registry.
            blockEntityRenderers.put(type, provider);
        }

        /** Host use: the providers registered, by block-entity type. */
        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
            return Collections.unmodifiableMap(blockEntityRenderers);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;
        private final Map<PlayerSkin.Model, EntityRenderer<?>> skinRenderers;

        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers,
                         Map<PlayerSkin.Model, EntityRenderer<?>> skinRenderers) {
            this.renderers = renderers;
            this.skinRenderers = skinRenderers;
        }

        public EntityRenderer<?> getEntityRenderer(EntityType<?> type) {
            return renderers.get(type);
        }

        public Set<PlayerSkin.Model> getSkins() {
            return Collections.unmodifiableSet(skinRenderers.keySet());
        }

        public EntityRenderer<?> getPlayerSkin(PlayerSkin.Model model) {
            return skinRenderers.get(model);
        }
    }
}
