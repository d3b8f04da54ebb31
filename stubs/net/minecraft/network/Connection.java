// Stand-in for the Minecraft/Forge API (not part of StageBox): a network connection (only its direction is kept).
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    public Connection(PacketFlow receiving) {
    }
}
