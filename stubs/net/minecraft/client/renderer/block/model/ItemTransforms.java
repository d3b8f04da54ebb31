// Stand-in for the Minecraft/Forge API (not part of StageBox): item display transforms, always identity.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
