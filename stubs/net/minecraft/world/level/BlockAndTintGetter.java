// Stand-in for the Minecraft/Forge API (not part of StageBox): a BlockGetter that also answers light questions (colour handlers get one).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
    LevelLightEngine getLightEngine();

    // The stand-in has no light simulation: full sky light, block light from the block's own emission.
    default int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? 15 : getLightEmission(pos);
    }

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.BLOCK, pos), 15 - skyDarken);
    }

    default boolean canSeeSky(BlockPos pos) {
        return true;
    }
}
