// Stand-in for the Minecraft/Forge API (not part of StageBox): the server side of a level, with saved data and server players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.registries = server.registryAccess();
        this.dataStorage = new DimensionDataStorage(registries);
    }

    @Override
    protected ChunkSource createChunkSource() {
        return new ServerChunkCache(this);
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return (ServerChunkCache) super.getChunkSource();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /**
     * This builds a new list by scanning the level's entities on each call, whereas the real
     * ServerLevel returns the player list it maintains itself.
     */
    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                result.add(player);
            }
        }
        return result;
    }
}
