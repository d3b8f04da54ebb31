// Stand-in for the Minecraft/Forge API (not part of StageBox): how a block is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
