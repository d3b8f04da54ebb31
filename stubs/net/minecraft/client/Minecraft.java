// Stand-in for the Minecraft/Forge API (not part of StageBox): the client singleton; the host fills level, player and connection.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public Entity cameraEntity;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final java.util.Map<ResourceLocation, TextureAtlas> atlases = new java.util.HashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /**
     * Starts non-null here, whereas the game's getConnection returns null until the client is
     * connected.
     */
    private ClientPacketListener connection = new ClientPacketListener();
    private boolean paused;

    public Minecraft() {
    }

    /**
     * Builds a client on the first call, whereas the game's getInstance only returns the client
     * created at startup.
     */
    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Host hook: replaces the singleton (e.g. a fresh client per test); null resets it lazily. */
    public static void setInstance(Minecraft minecraft) {
        instance = minecraft;
    }

    public void setScreen(Screen newScreen) {
        Screen old = screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Host hook: null means "not connected" (the mod then sends no packets). */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        TextureAtlas textureAtlas = atlases.computeIfAbsent(atlas, TextureAtlas::new);
        return textureAtlas::getSprite;
    }

    /**
     * Always false in this stub, since nothing sets paused; the game reports its actual pause
     * state.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Always queues the task until runQueuedTasks, even on the client thread, where the game's
     * execute runs the task at once.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host hook: runs the tasks queued with execute/tell (call once per client tick). */
    public void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }
}
