// Stand-in for the Minecraft/Forge API (not part of StageBox): a BlockGetter that also answers light questions (colour handlers get one).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
