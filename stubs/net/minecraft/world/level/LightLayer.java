// Stand-in for the Minecraft/Forge API (not part of StageBox): sky or block light.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
