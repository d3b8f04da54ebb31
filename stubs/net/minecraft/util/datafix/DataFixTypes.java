// Stand-in for the Minecraft/Forge API (not part of StageBox): data fixer categories (inert; no upgrading happens).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
