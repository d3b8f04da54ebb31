// Stand-in for the Minecraft/Forge API (not part of StageBox): a packet handled by a listener of type T.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
