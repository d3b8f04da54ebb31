// Stand-in for the Minecraft/Forge API (not part of StageBox): the client's play-state packet listener.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
