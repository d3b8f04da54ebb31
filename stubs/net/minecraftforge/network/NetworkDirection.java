// Stand-in for the Minecraft/Forge API (not part of StageBox): a packet direction (play phase, to server or to client).
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;

public final class NetworkDirection<B extends FriendlyByteBuf> {
    public static final NetworkDirection<FriendlyByteBuf> PLAY_TO_SERVER = new NetworkDirection<>(PacketFlow.SERVERBOUND);
    public static final NetworkDirection<FriendlyByteBuf> PLAY_TO_CLIENT = new NetworkDirection<>(PacketFlow.CLIENTBOUND);

    private final PacketFlow direction;

    private NetworkDirection(PacketFlow direction) {
        this.direction = direction;
    }

    public PacketFlow direction() {
        return direction;
    }

    @Override
    public String toString() {
        return direction == PacketFlow.SERVERBOUND ? "PLAY_TO_SERVER" : "PLAY_TO_CLIENT";
    }
}
