// Stand-in for the Minecraft/Forge API (not part of StageBox): where a server menu sends its data changes (the host links it to the client menu).
package net.minecraft.world.inventory;

public interface ContainerSynchronizer {
    void sendDataChange(AbstractContainerMenu menu, int id, int value);

    default void sendInitialData(AbstractContainerMenu menu, int[] data) {
        for (int i = 0; i < data.length; i++) {
            sendDataChange(menu, i, data[i]);
        }
    }
}
