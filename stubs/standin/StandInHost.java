// Stand-in for the Minecraft/Forge API (not part of StageBox): the stand-in host: loads the mod, runs one server + one client in one JVM.
package standin;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Runs the mod headless: one logical server (one overworld ServerLevel, one ServerPlayer) and one logical client
 * (ClientLevel, LocalPlayer, Minecraft.getInstance()) in one JVM. It only does what Forge or a player would do:
 * fire the loading events, tick both sides, render frames into recording buffers, deliver packets through bytes,
 * mirror block changes to the client, open menus and screens, and act as a player (place, use, break, click).
 *
 * <p>Tests: {@code StandInHost host = StandInHost.start(dir); host.place(...); host.tick(20); host.unload();}
 */
public final class StandInHost {
    private static final String ESC_HINT = "key 256 (escape)";
    private static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes("stand-in player".getBytes());
    private static final RenderLevelStageEvent.Stage[] STAGES_BEFORE_BLOCK_ENTITIES = {
            RenderLevelStageEvent.Stage.AFTER_SKY,
            RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_ENTITIES};
    private static final RenderLevelStageEvent.Stage[] STAGES_AFTER_BLOCK_ENTITIES = {
            RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
            RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_PARTICLES,
            RenderLevelStageEvent.Stage.AFTER_WEATHER,
            RenderLevelStageEvent.Stage.AFTER_LEVEL};

    private final Path gameDir;
    private final EventBus modBus;
    private final IEventBus forgeBus = MinecraftForge.EVENT_BUS;
    private String modId;
    private FMLJavaModLoadingContext context;

    private MinecraftServer server;
    private ServerLevel serverLevel;
    private ServerPlayer serverPlayer;
    private Minecraft minecraft;
    private ClientLevel clientLevel;
    private LocalPlayer localPlayer;
    private final Connection clientConnection = new Connection(PacketFlow.CLIENTBOUND);
    private final LevelRenderer levelRenderer = new LevelRenderer();

    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> rendererProviders = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new IdentityHashMap<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();
    private final Map<ResourceKey<CreativeModeTab>, List<ItemLike>> creativeTabEntries = new LinkedHashMap<>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    private AbstractContainerMenu clientMenu;
    private int renderTick;
    private int lastFrameVertices;
    private boolean unloaded;

    private StandInHost(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        this.modBus = new EventBus("mod");
    }

    // ------------------------------------------------------------------ start-up

    /** Starts the mod found on the class path (system property standin.mod overrides the @Mod scan). */
    public static StandInHost start(Path gameDir) {
        return start(gameDir, System.getProperty("standin.mod"));
    }

    /** Starts the given @Mod class (null: scan the class path for it). */
    public static StandInHost start(Path gameDir, String modClassName) {
        StandInHost host = new StandInHost(gameDir);
        host.boot(modClassName);
        return host;
    }

    private void boot(String modClassName) {
        try {
            Files.createDirectories(gameDir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create the game directory " + gameDir, e);
        }
        FMLPaths.loadAbsolutePaths(gameDir);
        ((EventBus) forgeBus).clearListeners();
        MenuScreens.clear();
        Minecraft.setInstance(null);
        minecraft = Minecraft.getInstance();
        SimpleChannel.setTransport(this::deliver);

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = StandInHost.class.getClassLoader();
        }
        ModScanner scan = ModScanner.scan(System.getProperty("java.class.path"), loader);
        Class<?> modClass = findModClass(modClassName, scan, loader);
        modId = modClass.getAnnotation(Mod.class).value();
        log("loading mod '" + modId + "' (" + modClass.getName() + "), game directory " + gameDir);

        // 1. construct the mod
        context = new FMLJavaModLoadingContext(modBus, modId);
        construct(modClass, context);
        // 2. automatic subscribers (client dist)
        registerSubscribers(scan, loader);
        // 3. registries, in order
        List<ForgeRegistry<?>> order = new ArrayList<>(List.of(
                (ForgeRegistry<?>) ForgeRegistries.BLOCKS,
                (ForgeRegistry<?>) ForgeRegistries.ITEMS,
                (ForgeRegistry<?>) ForgeRegistries.BLOCK_ENTITY_TYPES,
                (ForgeRegistry<?>) ForgeRegistries.MENU_TYPES,
                (ForgeRegistry<?>) ForgeRegistries.PARTICLE_TYPES,
                ForgeRegistry.forKey(Registries.CREATIVE_MODE_TAB)));
        for (ForgeRegistry<?> other : ForgeRegistry.keyedRegistries()) {
            if (!order.contains(other)) {
                order.add(other);
            }
        }
        for (ForgeRegistry<?> registry : order) {
            modBus.post(new RegisterEvent(registry));
        }
        log("registered " + ForgeRegistries.BLOCKS.getKeys().size() + " blocks, "
                + ForgeRegistries.ITEMS.getKeys().size() + " items, "
                + ForgeRegistries.BLOCK_ENTITY_TYPES.getKeys().size() + " block entity types, "
                + ForgeRegistries.MENU_TYPES.getKeys().size() + " menu types, "
                + ForgeRegistries.PARTICLE_TYPES.getKeys().size() + " particle types, "
                + ForgeRegistry.forKey(Registries.CREATIVE_MODE_TAB).getKeys().size() + " creative tabs");
        // 4. setup
        modBus.post(new FMLCommonSetupEvent());
        startClientSide();
        // 5. server and world
        startServer();
        startClientWorld();
        settle();
        log("started: " + modBus.listenerCount() + " mod-bus listeners, "
                + ((EventBus) forgeBus).listenerCount() + " Forge-bus listeners");
    }

    private static Class<?> findModClass(String modClassName, ModScanner scan, ClassLoader loader) {
        java.util.Collection<String> candidates = modClassName != null ? List.of(modClassName) : scan.modClasses;
        for (String name : candidates) {
            try {
                Class<?> c = Class.forName(name, false, loader);
                if (c.isAnnotationPresent(Mod.class)) {
                    return c;
                }
            } catch (ClassNotFoundException | LinkageError e) {
                if (modClassName != null) {
                    throw new IllegalStateException("Cannot load mod class " + name, e);
                }
            }
        }
        throw new IllegalStateException("No @Mod class found on the class path " + (modClassName == null ? ""
                : "(asked for " + modClassName + ")"));
    }

    private static Object construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            try {
                Constructor<?> withContext = modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                withContext.setAccessible(true);
                return withContext.newInstance(context);
            } catch (NoSuchMethodException e) {
                Constructor<?> plain = modClass.getDeclaredConstructor();
                plain.setAccessible(true);
                return plain.newInstance();
            }
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    private void registerSubscribers(ModScanner scan, ClassLoader loader) {
        List<String> names = new ArrayList<>(scan.subscriberClasses);
        Collections.sort(names);
        for (String name : names) {
            Class<?> c;
            try {
                c = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                log("cannot load subscriber candidate " + name + ": " + e);
                continue;
            }
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null) {
                continue;
            }
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(modId)) {
                continue;
            }
            if (!Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                continue;
            }
            IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : forgeBus;
            bus.register(c);
            log("subscriber " + c.getName() + " on the " + subscriber.bus() + " bus");
        }
    }

    private void startClientSide() {
        EntityRenderersEvent.RegisterRenderers renderersEvent = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderersEvent);
        rendererProviders.putAll(renderersEvent.getBlockEntityRenderers());
        Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new LinkedHashMap<>();
        Map<PlayerSkin.Model, EntityRenderer<?>> skinRenderers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.AddLayers(entityRenderers, skinRenderers));
        modBus.post(new ModelEvent.RegisterAdditional(additionalModels));
        Map<ModelResourceLocation, BakedModel> bakedModels = new LinkedHashMap<>();
        modBus.post(new ModelEvent.ModifyBakingResult(bakedModels));
        RegisterParticleProvidersEvent particlesEvent = new RegisterParticleProvidersEvent();
        modBus.post(particlesEvent);
        minecraft.particleEngine.registerAll(particlesEvent.getSpriteSets());
        RegisterClientReloadListenersEvent reloadEvent = new RegisterClientReloadListenersEvent();
        modBus.post(reloadEvent);
        reloadListeners.addAll(reloadEvent.getListeners());
        RegisterColorHandlersEvent.Block blockColors = new RegisterColorHandlersEvent.Block();
        modBus.post(blockColors);
        blockColors.getColors().forEach((block, color) -> minecraft.getBlockColors().register(color, block));
        RegisterColorHandlersEvent.Item itemColors = new RegisterColorHandlersEvent.Item();
        modBus.post(itemColors);
        itemColors.getColors().forEach((item, color) -> minecraft.getItemColors().register(color, item));
        modBus.post(new FMLClientSetupEvent());
        for (PreparableReloadListener listener : reloadListeners) {
            listener.reloadNow(ResourceManager.CLASSPATH);
        }
        BlockEntityRendererProvider.Context rendererContext = new BlockEntityRendererProvider.Context();
        for (Map.Entry<BlockEntityType<?>, BlockEntityRendererProvider<?>> e : rendererProviders.entrySet()) {
            renderers.put(e.getKey(), e.getValue().create(rendererContext));
        }
        buildCreativeTab(CreativeModeTabs.BUILDING_BLOCKS);
        ForgeRegistry<CreativeModeTab> tabs = ForgeRegistry.forKey(Registries.CREATIVE_MODE_TAB);
        for (ResourceLocation id : tabs.getKeys()) {
            CreativeModeTab tab = tabs.getValue(id);
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
            List<ItemLike> entries = new ArrayList<>();
            for (ItemStack stack : tab.getDisplayItems()) {
                entries.add(stack.getItem());
            }
            ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
            modBus.post(event);
            entries.addAll(event.getEntries());
            creativeTabEntries.put(key, entries);
        }
    }

    private void buildCreativeTab(ResourceKey<CreativeModeTab> key) {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
        modBus.post(event);
        creativeTabEntries.put(key, new ArrayList<>(event.getEntries()));
    }

    private void startServer() {
        server = new MinecraftServer();
        serverLevel = server.overworld();
        serverLevel.changeListener = new Level.ChangeListener() {
            @Override
            public void blockChanged(Level level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
                changedBlocks.add(pos.immutable());
            }

            @Override
            public void blockUpdated(Level level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
                changedBlocks.add(pos.immutable());
            }

            @Override
            public void chunkLoaded(Level level, LevelChunk chunk) {
                onServerChunkLoaded(chunk);
            }

            @Override
            public void chunkUnloading(Level level, LevelChunk chunk) {
                if (clientLevel != null) {
                    clientLevel.unloadChunk(chunk.getPos().x, chunk.getPos().z);
                }
            }
        };
        forgeBus.post(new ServerStartingEvent(server));
        serverPlayer = new ServerPlayer(server, serverLevel, "Player", PLAYER_UUID);
        serverPlayer.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        serverPlayer.menuListener = new ServerPlayer.MenuListener() {
            @Override
            public void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title, FriendlyByteBuf data) {
                openClientMenu(player, menu, title, data);
            }

            @Override
            public void menuClosed(ServerPlayer player, AbstractContainerMenu menu) {
                if (player == serverPlayer && localPlayer != null && clientMenu != null
                        && clientMenu.containerId == menu.containerId) {
                    clientMenu = null;
                    localPlayer.clientSideCloseContainer();
                }
            }
        };
        server.getPlayerList().addPlayer(serverPlayer);
        // the spawn area is loaded around the player
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                serverLevel.loadChunk(cx, cz);
            }
        }
    }

    private void startClientWorld() {
        clientLevel = new ClientLevel(Level.OVERWORLD);
        clientLevel.setGameTime(serverLevel.getGameTime());
        localPlayer = new LocalPlayer(clientLevel, "Player", PLAYER_UUID);
        localPlayer.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(),
                serverPlayer.getXRot());
        localPlayer.onCloseContainer = this::clientClosedContainer;
        clientLevel.addFreshEntity(localPlayer);
        minecraft.level = clientLevel;
        minecraft.player = localPlayer;
        minecraft.setCameraEntity(localPlayer);
        // the server sends every loaded chunk to the joining client
        for (LevelChunk chunk : serverLevel.getLoadedChunks()) {
            sendChunkToClient(chunk);
        }
    }

    private void onServerChunkLoaded(LevelChunk chunk) {
        forgeBus.post(new ChunkEvent.Load(serverLevel, chunk, false));
        if (clientLevel != null) {
            sendChunkToClient(chunk);
        }
    }

    // Chunk data: the client gets every block and the block entities' getUpdateTag (through handleUpdateTag).
    private void sendChunkToClient(LevelChunk chunk) {
        int cx = chunk.getPos().x;
        int cz = chunk.getPos().z;
        boolean fresh = clientLevel.getLoadedChunk(cx, cz) == null;
        LevelChunk clientChunk = clientLevel.loadChunk(cx, cz);
        // Only positions that hold a block entity have their block state copied to the client
        // here. A vanilla chunk packet carries every block section of the chunk.
        for (BlockEntity serverBe : serverLevel.blockEntitiesInChunk(cx, cz)) {
            BlockPos pos = serverBe.getBlockPos();
            BlockState state = serverLevel.getBlockState(pos);
            if (clientLevel.getBlockState(pos) != state) {
                clientLevel.setBlock(pos, state, Block.UPDATE_ALL);
            }
            BlockEntity clientBe = clientLevel.getBlockEntity(pos);
            if (clientBe != null) {
                clientBe.handleUpdateTag(serverBe.getUpdateTag(serverLevel.registryAccess()).copy(),
                        clientLevel.registryAccess());
            }
        }
        if (fresh) {
            forgeBus.post(new ChunkEvent.Load(clientLevel, clientChunk, false));
        }
    }

    // ------------------------------------------------------------------ ticking and rendering

    /** Runs n game ticks (server tick, client tick, one rendered frame each). */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** One game tick: server tick, block changes sent, client tick, one frame. */
    public void tick() {
        checkRunning();
        tickServer();
        tickClient();
        // One frame is rendered per tick here, so frames and ticks stay in lockstep; the real
        // client renders frames at its own rate, independently of the 20-per-second game tick.
        renderFrame();
    }

    private void tickServer() {
        server.runAllTasks();
        for (ServerLevel level : server.getAllLevels()) {
            forgeBus.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            // Day time advances by one on every tick here. A vanilla server level advances it only
            // while the doDaylightCycle game rule is on.
            level.setGameTime(level.getGameTime() + 1);
            level.setDayTime(level.getDayTime() + 1);
            // This loop calls only entity ticks and then block-entity ticks. A vanilla server
            // level tick also processes scheduled block ticks, random ticks and weather.
            for (Entity entity : level.getAllEntities()) {
                if (!entity.isRemoved()) {
                    entity.tick();
                }
            }
            level.tickBlockEntities();
            forgeBus.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        server.incrementTickCount();
        flushBlockChanges();
    }

    private void tickClient() {
        minecraft.runQueuedTasks();
        forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
        if (clientLevel != null) {
            forgeBus.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, clientLevel));
            // The client's game and day time are copied straight from the server on every tick.
            // The vanilla client advances its time itself and corrects it from the server's time
            // packets.
            clientLevel.setGameTime(serverLevel.getGameTime());
            clientLevel.setDayTime(serverLevel.getDayTime());
            for (Entity entity : clientLevel.getAllEntities()) {
                if (!entity.isRemoved()) {
                    entity.tick();
                }
            }
            clientLevel.tickBlockEntities();
            forgeBus.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, clientLevel));
        }
        minecraft.getSoundManager().tick(minecraft.isPaused());
        minecraft.particleEngine.tick();
        forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Renders one frame: RenderLevelStageEvent for each stage in vanilla order, the block-entity renderers between
     * AFTER_ENTITIES and AFTER_BLOCK_ENTITIES, then the open screen. Everything draws into recording buffers.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderFrame() {
        checkRunning();
        if (clientLevel == null || localPlayer == null) {
            return;
        }
        // The partial tick is always 0 here, so interpolating renderers always draw at the start
        // of the tick. In vanilla it varies between 0 and 1 with the frame's timing.
        float partialTick = 0.0F;
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setup(localPlayer, localPlayer.getEyePosition(partialTick), localPlayer.getYRot(), localPlayer.getXRot());
        Vec3 cameraPos = camera.getPosition();
        PoseStack poseStack = new PoseStack();
        // The field of view is fixed at 70 degrees here. Vanilla takes it from the player's
        // options and adjusts it for effects such as sprinting.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0D),
                (float) minecraft.getWindow().getGuiScaledWidth() / Math.max(1, minecraft.getWindow().getGuiScaledHeight()),
                0.05F, minecraft.gameRenderer.getRenderDistance());
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        int verticesBefore = buffers.totalVertexCount();
        for (RenderLevelStageEvent.Stage stage : STAGES_BEFORE_BLOCK_ENTITIES) {
            forgeBus.post(new RenderLevelStageEvent(stage, levelRenderer, poseStack, projection, renderTick, partialTick, camera));
        }
        for (BlockEntity be : clientLevel.blockEntityList()) {
            BlockEntityRenderer renderer = renderers.get(be.getType());
            if (renderer == null || be.isRemoved()) {
                continue;
            }
            if (!renderer.shouldRender(be, cameraPos)) {
                continue;
            }
            BlockPos pos = be.getBlockPos();
            poseStack.pushPose();
            poseStack.translate(pos.getX() - cameraPos.x, pos.getY() - cameraPos.y, pos.getZ() - cameraPos.z);
            // Every block entity is rendered at full brightness here. Vanilla passes the packed
            // light level sampled from the world at the block entity's position.
            renderer.render(be, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
        for (RenderLevelStageEvent.Stage stage : STAGES_AFTER_BLOCK_ENTITIES) {
            forgeBus.post(new RenderLevelStageEvent(stage, levelRenderer, poseStack, projection, renderTick, partialTick, camera));
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics(minecraft, buffers);
            // The mouse position is always passed as (-1, -1) here, where vanilla passes the real
            // cursor position. Hover-dependent drawing therefore never reflects a cursor over a
            // widget.
            screen.render(graphics, -1, -1, partialTick);
        }
        lastFrameVertices = buffers.totalVertexCount() - verticesBefore;
        buffers.endBatch();
        renderTick++;
    }

    /** Vertices recorded in the last frame (level stages, block-entity renderers and screen). */
    public int lastFrameVertexCount() {
        return lastFrameVertices;
    }

    /**
     * Lets both sides catch up without a tick: runs queued server work (received packets), sends block changes to
     * the client, runs queued client work; repeated while something is pending.
     */
    public void settle() {
        for (int round = 0; round < 16; round++) {
            server.runAllTasks();
            boolean hadChanges = !changedBlocks.isEmpty();
            flushBlockChanges();
            minecraft.runQueuedTasks();
            if (!hadChanges && changedBlocks.isEmpty()) {
                server.runAllTasks();
                if (changedBlocks.isEmpty()) {
                    return;
                }
            }
        }
    }

    // Block changes: the client gets the new state, then the block entity's update packet (vanilla broadcastChanges).
    private void flushBlockChanges() {
        if (clientLevel == null) {
            return;
        }
        while (!changedBlocks.isEmpty()) {
            List<BlockPos> batch = new ArrayList<>(changedBlocks);
            changedBlocks.clear();
            for (BlockPos pos : batch) {
                if (clientLevel.getLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4) == null) {
                    if (serverLevel.getLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4) != null) {
                        sendChunkToClient(serverLevel.getChunkAt(pos));
                    }
                    continue;
                }
                BlockState state = serverLevel.getBlockState(pos);
                if (clientLevel.getBlockState(pos) != state) {
                    clientLevel.setBlock(pos, state, Block.UPDATE_ALL);
                }
                if (!state.hasBlockEntity()) {
                    continue;
                }
                BlockEntity serverBe = serverLevel.getBlockEntity(pos);
                if (serverBe == null) {
                    continue;
                }
                Packet<?> packet = serverBe.getUpdatePacket();
                if (packet instanceof ClientboundBlockEntityDataPacket data) {
                    BlockEntity clientBe = clientLevel.getBlockEntity(pos);
                    if (clientBe != null && clientBe.getType() == data.getType()) {
                        ClientboundBlockEntityDataPacket copy = ClientboundBlockEntityDataPacket.create(serverBe,
                                (be, registries) -> data.getTag() == null ? null : data.getTag().copy());
                        clientBe.onDataPacket(clientConnection, copy, clientLevel.registryAccess());
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ packets

    private void deliver(PacketDistributor.PacketTarget target, java.util.function.Consumer<CustomPayloadEvent.Context> receive) {
        if (unloaded) {
            return;
        }
        switch (target.kind()) {
            case SERVER -> {
                if (minecraft.getConnection() != null) {
                    receive.accept(new CustomPayloadEvent.Context(serverPlayer, true, server::execute));
                }
            }
            case PLAYER -> {
                if (target.argument() == serverPlayer) {
                    receive.accept(new CustomPayloadEvent.Context(null, false, minecraft::execute));
                }
            }
            case DIMENSION -> {
                ServerLevel level = server.getLevel((ResourceKey<Level>) target.argument());
                if (level != null && level.players().contains(serverPlayer)) {
                    receive.accept(new CustomPayloadEvent.Context(null, false, minecraft::execute));
                }
            }
            default -> throw new IllegalStateException("Unknown target " + target);
        }
    }

    // ------------------------------------------------------------------ menus

    // Server opened a menu: the client builds its menu from the opening bytes (MenuType factory), then the screen.
    private void openClientMenu(ServerPlayer player, AbstractContainerMenu menu, Component title, FriendlyByteBuf data) {
        if (player != serverPlayer || localPlayer == null) {
            return;
        }
        byte[] bytes = new byte[data.readableBytes()];
        data.getBytes(data.readerIndex(), bytes);
        FriendlyByteBuf received = new FriendlyByteBuf(io.netty.buffer.Unpooled.wrappedBuffer(bytes));
        MenuType<?> type = menu.getType();
        if (type == null) {
            log("menu " + menu.getClass().getSimpleName() + " has no MenuType; no client screen");
            return;
        }
        AbstractContainerMenu created;
        if (type.getConstructor() instanceof IContainerFactory<?> factory) {
            created = factory.create(menu.containerId, localPlayer.getInventory(), received);
        } else {
            created = type.create(menu.containerId, localPlayer.getInventory());
        }
        clientMenu = created;
        localPlayer.containerMenu = created;
        menu.linkClientMenu(created);
        Screen screen = MenuScreens.createScreen(type, created, localPlayer.getInventory(), title);
        if (screen == null) {
            log("no screen registered for menu type " + ForgeRegistries.MENU_TYPES.getKey(type));
            return;
        }
        minecraft.setScreen(screen);
    }

    // The client closed its container: the close reaches the server after the packets sent before it.
    private void clientClosedContainer() {
        AbstractContainerMenu closing = clientMenu;
        clientMenu = null;
        if (closing == null) {
            return;
        }
        int containerId = closing.containerId;
        server.execute(() -> {
            if (serverPlayer.containerMenu != serverPlayer.inventoryMenu
                    && serverPlayer.containerMenu.containerId == containerId) {
                serverPlayer.doCloseContainer();
            }
        });
    }

    // ------------------------------------------------------------------ the player's actions

    /** Holds the shift key (sneaking) on both sides, or releases it. */
    public void setSneaking(boolean sneaking) {
        serverPlayer.setShiftKeyDown(sneaking);
        localPlayer.setShiftKeyDown(sneaking);
    }

    /** Puts a copy of the stack in both players' main hand. */
    public void setHeldItem(ItemStack stack) {
        serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        localPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
    }

    /** Moves both players (feet position) and turns them. */
    public void movePlayer(Vec3 feet, float yRot, float xRot) {
        serverPlayer.moveTo(feet.x, feet.y, feet.z, yRot, xRot);
        localPlayer.moveTo(feet.x, feet.y, feet.z, yRot, xRot);
    }

    /**
     * Places the item's block at pos by right-clicking with it: the click hits face {@code face} (of the block
     * behind pos, or of pos itself when pos is replaceable). For a horizontal face the player stands on that side
     * looking at it, so "looking direction" = face.getOpposite(); for UP/DOWN the player looks north.
     */
    public InteractionResult place(BlockPos pos, ItemLike item, Direction face) {
        Direction looking = face.getAxis() == Direction.Axis.Y ? Direction.NORTH : face.getOpposite();
        return place(pos, item, face, looking);
    }

    /** As {@link #place(BlockPos, ItemLike, Direction)} with the player's horizontal looking direction given. */
    public InteractionResult place(BlockPos pos, ItemLike item, Direction face, Direction looking) {
        checkRunning();
        float xRot = face == Direction.UP ? 45.0F : face == Direction.DOWN ? -45.0F : 0.0F;
        standNear(pos, looking, xRot);
        setHeldItem(new ItemStack(item));
        BlockPos clicked = serverLevel.getBlockState(pos).canBeReplaced() ? pos : pos.relative(face.getOpposite());
        BlockHitResult hit = new BlockHitResult(faceCenter(clicked, face), face, clicked, false);
        return rightClick(hit);
    }

    /** Places an item given by registry id, e.g. "stagebox:stagebox_speaker". */
    public InteractionResult place(BlockPos pos, String itemId, Direction face) {
        return place(pos, item(itemId), face);
    }

    /** Right-clicks the top face of the block at pos with what the player holds. */
    public InteractionResult use(BlockPos pos) {
        return use(pos, Direction.UP);
    }

    /** Right-clicks the given face of the block at pos with what the player holds. */
    public InteractionResult use(BlockPos pos, Direction face) {
        checkRunning();
        standNearIfFar(pos);
        return rightClick(new BlockHitResult(faceCenter(pos, face), face, pos, false));
    }

    /**
     * One right click on a block, client first then server (the packet), each side: Forge RightClickBlock; if not
     * canceled: useItemOn, then useWithoutItem (main hand, not sneaking with an item), then the item's useOn.
     * Returns the server's result.
     */
    public InteractionResult rightClick(BlockHitResult hit) {
        checkRunning();
        // Only the main hand is tried here. Vanilla's use key goes on to the off hand when the
        // main hand's result does not consume the action.
        useItemOn(localPlayer, clientLevel, InteractionHand.MAIN_HAND, hit);
        InteractionResult result = useItemOn(serverPlayer, serverLevel, InteractionHand.MAIN_HAND, hit);
        settle();
        return result;
    }

    private InteractionResult useItemOn(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, level, hand, pos, hit);
        // Only cancellation of the event is honoured here. Forge's own handling also consults the
        // event's use-block and use-item results, which can deny either step without canceling.
        if (forgeBus.post(event)) {
            return event.getCancellationResult();
        }
        BlockState state = level.getBlockState(pos);
        ItemStack stack = player.getItemInHand(hand);
        boolean holding = !stack.isEmpty();
        // The sneak bypass looks only at the stack in the given hand. Vanilla bypasses the block
        // interaction when the player is sneaking and either hand holds an item.
        boolean bypass = player.isSecondaryUseActive() && holding;
        if (!bypass) {
            ItemInteractionResult itemResult = state.useItemOn(stack, level, player, hand, hit);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = state.useWithoutItem(level, player, hit);
                if (blockResult.consumesAction()) {
                    return blockResult;
                }
            }
        }
        if (holding) {
            return stack.useOn(new UseOnContext(level, player, hand, stack, hit));
        }
        return InteractionResult.PASS;
    }

    /** Breaks the block at pos as a player would (client prediction, then the server). */
    public boolean breakBlock(BlockPos pos) {
        checkRunning();
        standNearIfFar(pos);
        destroy(localPlayer, clientLevel, pos);
        boolean removed = destroy(serverPlayer, serverLevel, pos);
        settle();
        return removed;
    }

    private static boolean destroy(Player player, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        Block block = state.getBlock();
        BlockState willDestroy = block.playerWillDestroy(level, pos, state, player);
        // Breaking here has no Forge BlockEvent.BreakEvent, no harvest check and no playerDestroy
        // call. So the block drops nothing and the tool takes no damage, unlike the vanilla
        // server's player game mode.
        boolean removed = level.setBlock(pos, Blocks.AIR.defaultBlockState(),
                level.isClientSide ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_ALL);
        if (removed) {
            block.destroy(level, pos, willDestroy);
        }
        return removed;
    }

    private void standNearIfFar(BlockPos pos) {
        if (!serverPlayer.canInteractWithBlock(pos, 0.0D)) {
            standNear(pos, Direction.NORTH, 0.0F);
        }
    }

    // Stands two blocks in front of pos (on the side opposite to the looking direction), looking at it.
    private void standNear(BlockPos pos, Direction looking, float xRot) {
        BlockPos feet = pos.relative(looking.getOpposite(), 2);
        movePlayer(new Vec3(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D), looking.toYRot(), xRot);
    }

    private static Vec3 faceCenter(BlockPos pos, Direction face) {
        return new Vec3(pos.getX() + 0.5D + face.getStepX() * 0.5D, pos.getY() + 0.5D + face.getStepY() * 0.5D,
                pos.getZ() + 0.5D + face.getStepZ() * 0.5D);
    }

    /** The registered item with this id (e.g. "stagebox:pixel_light"). */
    public Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id));
        if (item == null) {
            throw new IllegalArgumentException("No item registered as " + id);
        }
        return item;
    }

    /** The registered block with this id. */
    public Block block(String id) {
        Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(id));
        if (block == null) {
            throw new IllegalArgumentException("No block registered as " + id);
        }
        return block;
    }

    // ------------------------------------------------------------------ screens

    /** The open screen, or null. */
    public Screen screen() {
        return minecraft.screen;
    }

    /** The open screen's widgets, in the screen's children order. */
    public List<AbstractWidget> widgets() {
        Screen screen = requireScreen();
        List<AbstractWidget> result = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                result.add(widget);
            }
        }
        return result;
    }

    /** Clicks the first visible, active widget whose label is exactly buttonLabel. */
    public void press(String buttonLabel) {
        List<String> labels = new ArrayList<>();
        for (AbstractWidget widget : widgets()) {
            String label = widget.getMessage() == null ? "" : widget.getMessage().getString();
            if (label.equals(buttonLabel) && widget.visible && widget.active) {
                press(widget);
                return;
            }
            labels.add(label + (widget.visible ? "" : " (hidden)") + (widget.active ? "" : " (inactive)"));
        }
        throw new IllegalArgumentException("No visible, active widget labelled '" + buttonLabel + "' on "
                + requireScreen().getClass().getSimpleName() + "; widgets: " + labels);
    }

    /** Clicks the widget's centre through the screen (mouse down, mouse up), as a player would. */
    public void press(AbstractWidget widget) {
        double x = widget.getX() + widget.getWidth() / 2.0D;
        double y = widget.getY() + widget.getHeight() / 2.0D;
        click(x, y);
    }

    /** A left click at screen coordinates (mouse down, then up). */
    public void click(double x, double y) {
        Screen screen = requireScreen();
        screen.mouseClicked(x, y, 0);
        if (minecraft.screen == screen) {
            screen.mouseReleased(x, y, 0);
        }
        settle();
    }

    /** Clicks into the index-th visible edit box, clears it and types text, one key at a time. */
    public void type(int editBoxIndex, String text) {
        Screen screen = requireScreen();
        List<EditBox> boxes = new ArrayList<>();
        for (AbstractWidget widget : widgets()) {
            if (widget instanceof EditBox box && box.isVisible()) {
                boxes.add(box);
            }
        }
        if (editBoxIndex < 0 || editBoxIndex >= boxes.size()) {
            throw new IllegalArgumentException("Edit box " + editBoxIndex + " does not exist; the screen has "
                    + boxes.size());
        }
        EditBox box = boxes.get(editBoxIndex);
        double x = box.getX() + box.getWidth() / 2.0D;
        double y = box.getY() + box.getHeight() / 2.0D;
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
        if (!box.isFocused()) {
            screen.setFocused(box);
        }
        screen.keyPressed(GLFW.GLFW_KEY_END, 0, 0);
        for (int i = box.getValue().length(); i > 0; i--) {
            screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        }
        for (char c : text.toCharArray()) {
            screen.charTyped(c, 0);
        }
        settle();
    }

    /** Drags the index-th visible slider to value (0..1): mouse down at that point, then up. */
    public void slide(int sliderIndex, double value) {
        List<AbstractSliderButton> sliders = new ArrayList<>();
        for (AbstractWidget widget : widgets()) {
            if (widget instanceof AbstractSliderButton slider && slider.visible) {
                sliders.add(slider);
            }
        }
        if (sliderIndex < 0 || sliderIndex >= sliders.size()) {
            throw new IllegalArgumentException("Slider " + sliderIndex + " does not exist; the screen has "
                    + sliders.size());
        }
        AbstractSliderButton slider = sliders.get(sliderIndex);
        double x = slider.getX() + 4 + Math.max(0.0D, Math.min(1.0D, value)) * (slider.getWidth() - 8);
        click(x, slider.getY() + slider.getHeight() / 2.0D);
    }

    /** Closes the open screen with the escape key; if the screen ignores escape, through onClose. */
    public void closeScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            return;
        }
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        if (minecraft.screen == screen) {
            log("screen " + screen.getClass().getSimpleName() + " ignored " + ESC_HINT + "; calling onClose");
            screen.onClose();
        }
        settle();
    }

    private Screen requireScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return screen;
    }

    // ------------------------------------------------------------------ shutdown

    /** Leaves the world: LevelEvent.Unload for the client level, then the server level; the server stops. */
    public void unload() {
        if (unloaded) {
            return;
        }
        if (minecraft.screen != null) {
            minecraft.setScreen(null);
        }
        forgeBus.post(new LevelEvent.Unload(clientLevel));
        forgeBus.post(new LevelEvent.Unload(serverLevel));
        server.halt(false);
        minecraft.level = null;
        minecraft.player = null;
        unloaded = true;
    }

    private void checkRunning() {
        if (unloaded) {
            throw new IllegalStateException("The host was unloaded");
        }
    }

    // ------------------------------------------------------------------ accessors

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    public ClientLevel clientLevel() {
        return clientLevel;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public LocalPlayer localPlayer() {
        return localPlayer;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** The loading context handed to the mod's constructor (holds the configs it registered). */
    public FMLJavaModLoadingContext loadingContext() {
        return context;
    }

    /** The client menu matching the server player's open menu, or null. */
    public AbstractContainerMenu clientMenu() {
        return clientMenu;
    }

    /** Block-entity renderers created from RegisterRenderers, by type. */
    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers() {
        return Collections.unmodifiableMap(renderers);
    }

    /** Items added to each creative tab (tab generator + BuildCreativeModeTabContentsEvent). */
    public Map<ResourceKey<CreativeModeTab>, List<ItemLike>> creativeTabEntries() {
        return Collections.unmodifiableMap(creativeTabEntries);
    }

    // ------------------------------------------------------------------ main

    private static void log(String message) {
        System.out.println("[standin] " + message);
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException re) {
            return re;
        }
        if (t instanceof Error e) {
            throw e;
        }
        return new RuntimeException(t);
    }

    /**
     * Starts the mod and runs it. Arguments: {@code --ticks N} (default 100), {@code --gameDir DIR} (default run),
     * {@code --mod CLASS} (default: the @Mod class found on the class path).
     */
    public static void main(String[] args) {
        int ticks = 100;
        Path dir = Path.of("run");
        String modClass = System.getProperty("standin.mod");
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--ticks" -> ticks = Integer.parseInt(args[++i]);
                case "--gameDir" -> dir = Path.of(args[++i]);
                case "--mod" -> modClass = args[++i];
                default -> {
                    System.err.println("Unknown argument " + args[i]
                            + "; usage: StandInHost [--ticks N] [--gameDir DIR] [--mod CLASS]");
                    System.exit(2);
                }
            }
        }
        StandInHost host = start(dir, modClass);
        long begin = System.nanoTime();
        host.tick(ticks);
        long ms = (System.nanoTime() - begin) / 1_000_000L;
        log("ran " + ticks + " ticks in " + ms + " ms; game time " + host.serverLevel.getGameTime()
                + ", server block entities " + host.serverLevel.blockEntityList().size()
                + ", client block entities " + host.clientLevel.blockEntityList().size()
                + ", last frame " + host.lastFrameVertices + " vertices");
        host.unload();
        log("unloaded");
    }
}
