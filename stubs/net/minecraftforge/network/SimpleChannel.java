// Stand-in for the Minecraft/Forge API (not part of StageBox): a message channel; send() round-trips messages through bytes.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class SimpleChannel {
    /**
     * Installed by the host: delivers a packet's bytes to the receivers picked by a target.
     * For each receiver it calls {@code receive} with the Context of the receiving side.
     */
    public interface Transport {
        void deliver(PacketDistributor.PacketTarget target, Consumer<CustomPayloadEvent.Context> receive);
    }

    private static Transport transport;

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new LinkedHashMap<>();
    private boolean built;

    /**
     * The protocol version is ignored, so this stub never compares versions between the two sides,
     * whereas Forge's channel checks them when a connection is made.
     */
    SimpleChannel(ResourceLocation name, int protocolVersion) {
        this.name = name;
    }

    /** Host use: sets how packets reach the other side. */
    public static void setTransport(Transport newTransport) {
        transport = newTransport;
    }

    public boolean isBuilt() {
        return built;
    }

    /** Host use: how many messages are registered. */
    public int messageCount() {
        return byType.size();
    }

    public <T> MessageBuilder<T> messageBuilder(Class<T> type, int id) {
        return new MessageBuilder<>(this, type, id);
    }

    public SimpleChannel build() {
        built = true;
        return this;
    }

    public void send(Object msg, PacketDistributor.PacketTarget target) {
        Message<?> message = byType.get(msg.getClass());
        if (message == null) {
            throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on channel " + name);
        }
        sendTyped(message, msg, target);
    }

    @SuppressWarnings("unchecked")
    private <T> void sendTyped(Message<T> message, Object msg, PacketDistributor.PacketTarget target) {
        PacketFlow flow = target.direction();
        if (message.direction != null && message.direction != flow) {
            throw new IllegalStateException("Message " + message.type.getSimpleName() + " (id " + message.id
                    + ") is registered " + message.direction + " but was sent " + flow + " to " + target);
        }
        if (transport == null) {
            throw new IllegalStateException("No network: the stand-in host has not installed a transport");
        }
        // Unlike Forge, this stub never writes the message id into the bytes. The receiving side
        // reuses this Message's decoder directly, so only the encoder's own output travels.
        FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer());
        if (message.encoder != null) {
            message.encoder.accept((T) msg, out);
        }
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        // Forge runs the consumer on the network thread. Here it runs on whatever thread the
        // installed transport calls receive on, once for each receiver that transport picks.
        transport.deliver(target, context -> {
            FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
            T decoded = message.decoder == null ? (T) msg : message.decoder.apply(in);
            if (in.readableBytes() > 0) {
                System.err.println("[SimpleChannel] " + message.type.getSimpleName() + " left " + in.readableBytes()
                        + " unread bytes");
            }
            if (message.consumer != null) {
                message.consumer.accept(decoded, context);
            }
        });
    }

    private static final class Message<T> {
        final Class<T> type;
        final int id;
        PacketFlow direction;
        BiConsumer<T, FriendlyByteBuf> encoder;
        Function<FriendlyByteBuf, T> decoder;
        BiConsumer<T, CustomPayloadEvent.Context> consumer;

        Message(Class<T> type, int id) {
            this.type = type;
            this.id = id;
        }
    }

    public static final class MessageBuilder<T> {
        private final SimpleChannel channel;
        private final Message<T> message;

        private MessageBuilder(SimpleChannel channel, Class<T> type, int id) {
            this.channel = channel;
            this.message = new Message<>(type, id);
        }

        public MessageBuilder<T> direction(PacketFlow direction) {
            message.direction = direction;
            return this;
        }

        public MessageBuilder<T> encoder(BiConsumer<T, FriendlyByteBuf> encoder) {
            message.encoder = encoder;
            return this;
        }

        public MessageBuilder<T> decoder(Function<FriendlyByteBuf, T> decoder) {
            message.decoder = decoder;
            return this;
        }

        /** The consumer runs on the network thread; it should enqueueWork for main-thread work. */
        public MessageBuilder<T> consumerNetworkThread(BiConsumer<T, CustomPayloadEvent.Context> consumer) {
            message.consumer = consumer;
            return this;
        }

        public SimpleChannel add() {
            for (Message<?> other : channel.byType.values()) {
                if (other.id == message.id && other.type != message.type) {
                    throw new IllegalStateException("Duplicate message id " + message.id + " on channel " + channel.name);
                }
            }
            channel.byType.put(message.type, message);
            return channel;
        }
    }
}
