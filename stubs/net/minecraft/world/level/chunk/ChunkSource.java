// Stand-in for the Minecraft/Forge API (not part of StageBox): a level's chunk provider (loaded chunks and the light engine).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jetbrains.annotations.Nullable;

public class ChunkSource {
    protected final Level level;
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ChunkSource(Level level) {
        this.level = level;
    }

    // The chunk when it is loaded, else null (never loads).
    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getLoadedChunk(chunkX, chunkZ);
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }
}
