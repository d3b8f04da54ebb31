// Stand-in for the Minecraft/Forge API (not part of StageBox): the physical side.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
