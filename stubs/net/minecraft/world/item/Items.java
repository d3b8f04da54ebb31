// Stand-in for the Minecraft/Forge API (not part of StageBox): vanilla item constants the mod names.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
}
