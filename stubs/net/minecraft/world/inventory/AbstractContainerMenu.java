// Stand-in for the Minecraft/Forge API (not part of StageBox): base of all menus; keeps data slots and syncs them to a linked client menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public void removed(Player player) {
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        remoteDataSlots.add(0);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    // Client side: a value received from the server menu.
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    // Stand-in convenience for the host: links this server menu to its client twin. Values travel as a 16-bit short,
    // as the vanilla data packet does.
    public void linkClientMenu(AbstractContainerMenu clientMenu) {
        setSynchronizer((menu, id, value) -> clientMenu.setData(id, (short) value));
    }

    public void sendAllDataToRemote() {
        int[] values = new int[dataSlots.size()];
        for (int i = 0; i < dataSlots.size(); i++) {
            values[i] = dataSlots.get(i).get();
            remoteDataSlots.set(i, values[i]);
        }
        if (synchronizer != null) {
            synchronizer.sendInitialData(this, values);
        }
    }

    public void broadcastChanges() {
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot slot = dataSlots.get(i);
            int value = slot.get();
            slot.checkAndClearUpdateFlag();
            if (remoteDataSlots.get(i) != value) {
                remoteDataSlots.set(i, value);
                if (synchronizer != null) {
                    synchronizer.sendDataChange(this, i, value);
                }
            }
        }
    }
}
