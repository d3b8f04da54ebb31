// Stand-in for the Minecraft/Forge API (not part of StageBox): receiver side of a connection.
package net.minecraft.network;

public interface PacketListener {
}
