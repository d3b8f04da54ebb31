// Stand-in for the Minecraft/Forge API (not part of StageBox): a player on the server; opening a menu hands the client half to the host.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private int containerCounter;
    // Hook for the stand-in host: builds the client menu and screen from the opening data, and closes them.
    @Nullable
    public MenuListener menuListener;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    private void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    // Forge form: server menu from the provider, opening data written by the writer, client half through menuListener.
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        FriendlyByteBuf data = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(data);
        containerMenu = menu;
        if (menuListener != null) {
            menuListener.menuOpened(this, menu, provider.getDisplayName(), data);
        }
        return OptionalInt.of(containerCounter);
    }

    // Server-initiated close: tells the client half, then closes the server menu.
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menuListener != null && menu != inventoryMenu) {
            menuListener.menuClosed(this, menu);
        }
        doCloseContainer();
    }

    // Closes the server menu only (what happens when the client reports its screen closed).
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // Per server tick: sync menu data and close a menu that is no longer valid.
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    public interface MenuListener {
        // The server menu is open; data holds the bytes the opener wrote (reader index 0).
        void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title, FriendlyByteBuf data);

        default void menuClosed(ServerPlayer player, AbstractContainerMenu menu) {
        }
    }
}
