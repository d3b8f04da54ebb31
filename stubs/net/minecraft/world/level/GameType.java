// Stand-in for the Minecraft/Forge API (not part of StageBox): a player's game mode.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}
