// Stand-in for the Minecraft/Forge API (not part of StageBox): the logical server: its levels, player list and task queue.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private int tickCount;
    @Nullable
    private HolderLookup.Provider registries;

    // Creates the server with its overworld.
    public MinecraftServer() {
        createLevel(Level.OVERWORLD);
    }

    // Stand-in: adds (or returns) the level for a dimension.
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    @Nullable
    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    // Queues work for the server thread; the host drains it with runAllTasks().
    @Override
    public void execute(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    // Runs every queued task (including tasks queued while running).
    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    // Stand-in: the host calls this once per server tick.
    public void incrementTickCount() {
        tickCount++;
    }

    public void halt(boolean wait) {
    }
}
