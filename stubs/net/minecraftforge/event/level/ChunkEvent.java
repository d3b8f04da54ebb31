// Stand-in for the Minecraft/Forge API (not part of StageBox): chunk events (load).
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    public ChunkEvent(LevelAccessor level, ChunkAccess chunk) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        /**
         * newChunk is dropped here; Forge's Load keeps it for isNewChunk().
         */
        public Load(LevelAccessor level, ChunkAccess chunk, boolean newChunk) {
            super(level, chunk);
        }
    }
}
