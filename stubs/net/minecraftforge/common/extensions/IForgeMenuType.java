// Stand-in for the Minecraft/Forge API (not part of StageBox): creates menu types whose client menu reads the opening bytes.
package net.minecraftforge.common.extensions;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    /** The returned MenuType keeps the factory (getConstructor()), so the client menu can be built from the bytes. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }
}
