// Stand-in for the Minecraft/Forge API (not part of StageBox): the light engine; no light is computed, calls are only recorded.
package net.minecraft.world.level.lighting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    // Positions passed to checkBlock, in call order (for tests).
    public final List<BlockPos> checkedBlocks = new ArrayList<>();

    public void checkBlock(BlockPos pos) {
        checkedBlocks.add(pos.immutable());
    }
}
