// Stand-in for the Minecraft/Forge API (not part of StageBox): cloud rendering option.
package net.minecraft.client;

public enum CloudStatus {
    OFF,
    FANCY
}
