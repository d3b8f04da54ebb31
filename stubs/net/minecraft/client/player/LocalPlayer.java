// Stand-in for the Minecraft/Forge API (not part of StageBox): the client's own player; closing a container runs the host hook.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    /** Host hook run when the client closes its open container (e.g. tell the server side). */
    public Runnable onCloseContainer;

    public LocalPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    @Override
    public void closeContainer() {
        if (onCloseContainer != null) {
            onCloseContainer.run();
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
