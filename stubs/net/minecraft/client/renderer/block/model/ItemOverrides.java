// Stand-in for the Minecraft/Forge API (not part of StageBox): item model overrides, always empty.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}
