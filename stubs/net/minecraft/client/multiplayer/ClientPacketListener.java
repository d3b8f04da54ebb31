// Stand-in for the Minecraft/Forge API (not part of StageBox): the client's connection marker (non-null = connected).
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
