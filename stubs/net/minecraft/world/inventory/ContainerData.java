// Stand-in for the Minecraft/Forge API (not part of StageBox): a fixed list of int values synced to the client menu.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
