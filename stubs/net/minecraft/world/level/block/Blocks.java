// Stand-in for the Minecraft/Forge API (not part of StageBox): vanilla blocks the mod names.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air());
    /**
     * Lacks real stone's requiresCorrectToolForDrops.
     */
    public static final Block STONE = new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F));
}
