// Stand-in for the Minecraft/Forge API (not part of StageBox): the logical side (server logic or client logic).
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;
}
