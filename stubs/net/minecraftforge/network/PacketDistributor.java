// Stand-in for the Minecraft/Forge API (not part of StageBox): picks the receivers of a packet (server, a player, a dimension).
package net.minecraftforge.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class PacketDistributor<T> {
    public enum Kind {
        SERVER, PLAYER, DIMENSION
    }

    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(Kind.SERVER);
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(Kind.PLAYER);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(Kind.DIMENSION);

    private final Kind kind;

    private PacketDistributor(Kind kind) {
        this.kind = kind;
    }

    public PacketTarget with(T argument) {
        if (argument == null) {
            throw new NullPointerException("PacketDistributor." + kind + " needs an argument");
        }
        return new PacketTarget(kind, argument);
    }

    public PacketTarget noArg() {
        return new PacketTarget(kind, null);
    }

    /**
     * Unlike Forge's target, which carries the logic that sends to its receivers, this one only
     * records the kind and its argument. The transport installed on SimpleChannel picks the
     * receivers.
     */
    public static final class PacketTarget {
        private final Kind kind;
        private final Object argument;

        private PacketTarget(Kind kind, Object argument) {
            this.kind = kind;
            this.argument = argument;
        }

        public Kind kind() {
            return kind;
        }

        /** The ServerPlayer for PLAYER, the ResourceKey for DIMENSION, else null. */
        public Object argument() {
            return argument;
        }

        public PacketFlow direction() {
            return kind == Kind.SERVER ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND;
        }

        @Override
        public String toString() {
            return kind + (argument == null ? "" : "(" + argument + ")");
        }
    }
}
