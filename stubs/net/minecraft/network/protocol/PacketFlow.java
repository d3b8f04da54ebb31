// Stand-in for the Minecraft/Forge API (not part of StageBox): direction of a packet.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND("serverbound"),
    CLIENTBOUND("clientbound");

    PacketFlow(String id) {
    }
}
