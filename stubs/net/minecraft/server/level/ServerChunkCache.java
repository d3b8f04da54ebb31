// Stand-in for the Minecraft/Forge API (not part of StageBox): the server level's chunk provider.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public ServerChunkCache(ServerLevel level) {
        super(level);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) level;
    }

    // Block changes reach the client through the level's ChangeListener; nothing to do here.
    public void blockChanged(BlockPos pos) {
    }
}
