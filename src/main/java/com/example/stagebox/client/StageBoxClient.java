/*
 * Wires the stagebox client side into Forge. The outer class listens on the mod event bus while
 * the game loads. There it installs the client tickers for smoke machines and spark fountains, and
 * registers block entity renderers, extra models, particle providers, a reload listener, speaker
 * wire tints and menu screens. It also wraps the baked speaker wire models and adds a tracking
 * spotlight layer to living entity and player renderers. The nested ForgeEvents class listens on
 * the game event bus at runtime: it advances the sound managers each tick, runs the per-frame
 * render passes, and clears per-level client caches when a client level unloads.
 */
package com.example.stagebox.client;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.SpeakerWireBlock;
import com.example.stagebox.block.StageFloodlightBlock;
import com.example.stagebox.block.entity.SmokeMachineBlockEntity;
import com.example.stagebox.block.entity.SparkFountainBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.client.model.DjControllerAnimatedModelReloadListener;
import com.example.stagebox.client.model.SpeakerWireBakedModel;
import com.example.stagebox.client.particle.SmokeMachineClientManager;
import com.example.stagebox.client.particle.SparkFountainClientManager;
import com.example.stagebox.client.particle.StageBoxSmokeParticle;
import com.example.stagebox.client.particle.StageBoxSparkParticle;
import com.example.stagebox.client.renderer.DjControllerBlockEntityRenderer;
import com.example.stagebox.client.renderer.LineArraySpeakerBlockEntityRenderer;
import com.example.stagebox.client.renderer.PixelLightBatchRenderer;
import com.example.stagebox.client.renderer.StageBoxLocateRenderer;
import com.example.stagebox.client.renderer.StageBoxSpeakerBlockEntityRenderer;
import com.example.stagebox.client.renderer.StageFloodlightBlockEntityRenderer;
import com.example.stagebox.client.renderer.StageLedScreenBlockEntityRenderer;
import com.example.stagebox.client.renderer.StageLightBlockEntityRenderer;
import com.example.stagebox.client.renderer.TrackingSpotlightBlockEntityRenderer;
import com.example.stagebox.client.renderer.TrackingSpotlightClientLighting;
import com.example.stagebox.client.renderer.TrackingSpotlightEntityLayer;
import com.example.stagebox.client.screen.GroupSwitchScreen;
import com.example.stagebox.client.screen.StageBoxSpeakerScreen;
import com.example.stagebox.client.screen.StageLedScreenScreen;
import com.example.stagebox.client.sound.StageBoxParrotDanceManager;
import com.example.stagebox.client.sound.StageBoxSpeakerSoundManager;
import com.example.stagebox.pixel.PixelLightNetworkManager;
import com.example.stagebox.speaker.SpeakerWireColors;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The MOD bus and Dist.CLIENT settings mean these handlers run only on a physical client and only
 * during mod loading.
 */
@Mod.EventBusSubscriber(modid = "stagebox", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class StageBoxClient {
    private StageBoxClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The block entities receive their client particle routines as method references, so they
        // are supplied only where this client-only class runs.
        SmokeMachineBlockEntity.setClientTicker(SmokeMachineClientManager::processMachine);
        SparkFountainBlockEntity.setClientTicker(SparkFountainClientManager::processFountain);

        event.registerBlockEntityRenderer(
                StageBox.LINE_ARRAY_SPEAKER_BLOCK_ENTITY.get(),
                LineArraySpeakerBlockEntityRenderer::new
        );
        event.registerBlockEntityRenderer(
                StageBox.STAGE_FLOODLIGHT_BLOCK_ENTITY.get(),
                StageFloodlightBlockEntityRenderer::new
        );
        event.registerBlockEntityRenderer(
                StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get(),
                StageBoxSpeakerBlockEntityRenderer::new
        );
        event.registerBlockEntityRenderer(
                StageBox.STAGE_LIGHT_BLOCK_ENTITY.get(),
                StageLightBlockEntityRenderer::new
        );
        event.registerBlockEntityRenderer(
                StageBox.STAGE_LED_SCREEN_BLOCK_ENTITY.get(),
                StageLedScreenBlockEntityRenderer::new
        );
        event.registerBlockEntityRenderer(
                StageBox.TRACKING_SPOTLIGHT_BLOCK_ENTITY.get(),
                TrackingSpotlightBlockEntityRenderer::new
        );
        event.registerBlockEntityRenderer(
                StageBox.DJ_CONTROLLER_BLOCK_ENTITY.get(),
                DjControllerBlockEntityRenderer::new
        );
    }

    @SubscribeEvent
    public static void addEntityLayers(EntityRenderersEvent.AddLayers event) {
        // This loops over every registered entity type. A type with no renderer, or with a
        // renderer that is not a LivingEntityRenderer, is skipped by the instanceof test in
        // addSpotlightLayer, because instanceof on null is false.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            addSpotlightLayer(event.getEntityRenderer(type));
        }
        // Player renderers are kept per skin model apart from the entity type renderers, so each
        // skin's renderer needs the layer as well, or players would never show it.
        for (PlayerSkin.Model skin : event.getSkins()) {
            addSpotlightLayer(event.getPlayerSkin(skin));
        }
    }

    /**
     * The pattern-matched renderer is a raw LivingEntityRenderer, so passing it into the generic
     * layer needs an unchecked conversion.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void addSpotlightLayer(EntityRenderer<?> renderer) {
        if (renderer instanceof LivingEntityRenderer living) {
            living.addLayer(new TrackingSpotlightEntityLayer<>(living));
        }
    }

    @SubscribeEvent
    public static void connectCableModels(ModelEvent.ModifyBakingResult event) {
        // An identity map means a baked model shared by several blockstate variants gets one
        // wrapper instance, not one per variant.
        Map<BakedModel, BakedModel> wrappers = new IdentityHashMap<>();
        event.getModels().replaceAll((model, baked) -> {
            String path = model.id().getPath();
            // Only stagebox models whose path is exactly speaker_wire or ends in _speaker_wire,
            // and whose variant string contains "north=", are wrapped. For example, a variant
            // named "inventory" has no "north=" and keeps its plain model.
            if (!model.id().getNamespace().equals("stagebox")
                    || (!path.equals("speaker_wire") && !path.endsWith("_speaker_wire"))
                    || !model.getVariant().contains("north=")) {
                return baked;
            }
            return wrappers.computeIfAbsent(baked, SpeakerWireBakedModel::new);
        });
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // An empty variant registers the plain model location. These models are then baked even
        // though no blockstate refers to them, and the renderers that own these locations can use
        // them.
        event.register(new ModelResourceLocation(LineArraySpeakerBlockEntityRenderer.CABINET, ""));
        event.register(new ModelResourceLocation(LineArraySpeakerBlockEntityRenderer.RIGGING, ""));
        // Four parts are registered for each tier, so the model count is four times the number of
        // tiers; three tiers would give twelve models.
        for (StageFloodlightBlock.Tier tier : StageFloodlightBlock.Tier.values()) {
            for (String part : new String[]{"base", "head", "mount", "lens"}) {
                event.register(new ModelResourceLocation(
                        StageFloodlightBlockEntityRenderer.model(part, tier), ""
                ));
            }
        }
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(StageBox.STAGEBOX_SMOKE_PARTICLE.get(), StageBoxSmokeParticle.Provider::new);
        event.registerSpriteSet(StageBox.SPARK_PARTICLE.get(), StageBoxSparkParticle.Provider::new);
    }

    @SubscribeEvent
    public static void registerClientReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(DjControllerAnimatedModelReloadListener.INSTANCE);
    }

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // Tint index 1 always returns the same fixed RGB value, whatever the wire's colour. Index
        // 0 uses the colour stored on the wire block. Any other index returns white, which leaves
        // the texture unchanged because tints multiply.
        event.register((state, level, pos, tintIndex) -> {
            if (tintIndex == 1) return 12088115;
            if (tintIndex == 0 && state.getBlock() instanceof SpeakerWireBlock wire) {
                return SpeakerWireColors.getRgb(wire.getColor());
            }
            return 0xFFFFFF;
        }, StageBox.SPEAKER_WIRES.values().stream().map(registered -> registered.get()).toArray(SpeakerWireBlock[]::new));
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // The item handler mirrors the block handler, so held and placed wires tint alike. The
        // item is resolved through BlockItem to its block, and a stack whose item is not a wire
        // block falls back to white.
        event.register((stack, tintIndex) -> {
            if (tintIndex == 1) return 12088115;
            if (tintIndex == 0
                    && stack.getItem() instanceof BlockItem item
                    && item.getBlock() instanceof SpeakerWireBlock wire) {
                return SpeakerWireColors.getRgb(wire.getColor());
            }
            return 0xFFFFFF;
        }, StageBox.SPEAKER_WIRE_ITEMS.values().stream().map(registered -> registered.get()).toArray(Item[]::new));
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup events are dispatched in parallel across mods, so the screen registrations
        // are deferred to the main thread with enqueueWork.
        event.enqueueWork(() -> {
            MenuScreens.register(
                    StageBox.GROUP_SWITCH_MENU.get(),
                    (menu, inventory, title) -> new GroupSwitchScreen(menu, inventory, title)
            );
            MenuScreens.register(
                    StageBox.STAGEBOX_SPEAKER_MENU.get(),
                    (menu, inventory, title) -> new StageBoxSpeakerScreen(menu, inventory, title)
            );
            MenuScreens.register(
                    StageBox.STAGE_LED_SCREEN_MENU.get(),
                    (menu, inventory, title) -> new StageLedScreenScreen(menu, inventory, title)
            );
        });
    }

    /**
     * No bus is given here, so this class subscribes to Forge's default game event bus instead of
     * the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "stagebox", value = Dist.CLIENT)
    public static final class ForgeEvents {
        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // The client tick event fires in both a START and an END phase. Filtering on END makes
            // each manager advance exactly once per tick.
            if (event.phase == TickEvent.Phase.END) {
                StageBoxSpeakerSoundManager.tick();
                StageBoxParrotDanceManager.tick();
            }
        }

        /**
         * This handler runs once for every render stage in a frame. Clearing at AFTER_SKY stops
         * beams queued in the previous frame from being drawn again in this one.
         */
        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            // AFTER_SKY: drop the laser beams queued for the previous frame.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
                StageLightBlockEntityRenderer.clearPendingLaserBeams();
            }

            // prepareFrame and the two render calls below receive the event at every stage, so
            // each of them must pick out the stage it needs.
            TrackingSpotlightClientLighting.prepareFrame(event);

            // AFTER_LEVEL: draw the laser beams queued during this frame.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
                StageLightBlockEntityRenderer.renderPendingLaserBeams(event);
            }

            PixelLightBatchRenderer.render(event);
            StageBoxLocateRenderer.render(event);
        }

        @SubscribeEvent
        public static void onLevelUnload(LevelEvent.Unload event) {
            // The level is a LevelAccessor, hence the instanceof Level test. The isClientSide
            // check skips server levels that unload in the same process.
            if (event.getLevel() instanceof Level level && level.isClientSide) {
                // Sound, parrot, locate and laser state is cleared as a whole, while the other
                // caches are cleared only for this level. Either way, nothing from the old world
                // is carried into the next one.
                StageBoxSpeakerSoundManager.clearAll();
                StageBoxParrotDanceManager.clear();
                PixelLightBatchRenderer.clear(level);
                PixelLightNetworkManager.clearLevel(level);
                TrackingSpotlightClientLighting.clear(level);
                SmokeMachineClientManager.clear(level);
                SparkFountainClientManager.clear(level);
                StageLedScreenBlockEntity.invalidateGroupCache(level);
                StageBoxLocateRenderer.clear();
                StageLightBlockEntityRenderer.clearPendingLaserBeams();
            }
        }
    }
}
