/*
 * Sets up the mod's single Forge network channel and gives each packet type a numeric ID in the
 * order register() adds it. It also offers three send helpers that target the server, every player
 * in a dimension, or one player. Plain packets supply their own encode, decode and handle methods.
 * Codec-based packets go through registerServerCodec or registerClientCodec, which wrap a
 * StreamCodec and queue a typed handler onto the main thread. Both registerMessage overloads share
 * the static nextMessageId counter, so the IDs line up only when client and server run register()
 * in the same order, and a second call would keep numbering from where the first stopped.
 */
package com.example.stagebox.network;

import com.example.stagebox.client.StageBoxClientPacketHandler;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class StageBoxNetwork {
    /**
     * Handed to networkProtocolVersion, which the channel compares between client and server, so
     * it goes together with the wire layout and the ID order set up in register().
     */
    private static final int PROTOCOL_VERSION = 2;
    /**
     * One channel named stagebox:main carries every packet registered below, and messages on it
     * are told apart only by the IDs handed out from nextMessageId.
     */
    public static final SimpleChannel CHANNEL = ChannelBuilder.named(
            ResourceLocation.fromNamespaceAndPath("stagebox", "main")
    ).networkProtocolVersion(PROTOCOL_VERSION).simpleChannel();

    /**
     * Next free message ID, starting at 0 and rising by one per registration in either
     * registerMessage overload; for example SpeakerActionPacket gets 0, StageLightControlPacket 1,
     * SpeakerPlaybackErrorPacket 2 and StageLedScreenSettingsPacket 3.
     */
    private static int nextMessageId;

    private StageBoxNetwork() {
    }

    /**
     * Each packet's numeric ID comes from its position in this sequence, so inserting, removing or
     * reordering a call shifts the ID of every later packet and breaks talks with a peer that
     * still uses the old order.
     */
    public static void register() {
        // These first four registrations go through the overload that sets no direction, so no
        // direction restriction is attached to them, unlike every registration after them.
        registerMessage(
                SpeakerActionPacket.class,
                SpeakerActionPacket::encode,
                SpeakerActionPacket::decode,
                SpeakerActionPacket::handle
        );
        registerMessage(
                StageLightControlPacket.class,
                StageLightControlPacket::encode,
                StageLightControlPacket::decode,
                StageLightControlPacket::handle
        );
        registerMessage(
                SpeakerPlaybackErrorPacket.class,
                SpeakerPlaybackErrorPacket::encode,
                SpeakerPlaybackErrorPacket::decode,
                SpeakerPlaybackErrorPacket::handle
        );
        registerMessage(
                StageLedScreenSettingsPacket.class,
                StageLedScreenSettingsPacket::encode,
                StageLedScreenSettingsPacket::decode,
                StageLedScreenSettingsPacket::handle
        );
        // From here on, request and control packets are registered PLAY_TO_SERVER and list and
        // state packets PLAY_TO_CLIENT, so each is accepted only when travelling that way.
        registerMessage(
                SpeakerLedScreenListRequestPacket.class,
                SpeakerLedScreenListRequestPacket::encode,
                SpeakerLedScreenListRequestPacket::decode,
                SpeakerLedScreenListRequestPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerLedScreenListPacket.class,
                SpeakerLedScreenListPacket::encode,
                SpeakerLedScreenListPacket::decode,
                SpeakerLedScreenListPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT
        );
        registerMessage(
                SpeakerLedScreenControlPacket.class,
                SpeakerLedScreenControlPacket::encode,
                SpeakerLedScreenControlPacket::decode,
                SpeakerLedScreenControlPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerPixelLightListRequestPacket.class,
                SpeakerPixelLightListRequestPacket::encode,
                SpeakerPixelLightListRequestPacket::decode,
                SpeakerPixelLightListRequestPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerPixelLightListPacket.class,
                SpeakerPixelLightListPacket::encode,
                SpeakerPixelLightListPacket::decode,
                SpeakerPixelLightListPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT
        );
        registerMessage(
                SpeakerPixelLightControlPacket.class,
                SpeakerPixelLightControlPacket::encode,
                SpeakerPixelLightControlPacket::decode,
                SpeakerPixelLightControlPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                PixelLightGroupStatePacket.class,
                PixelLightGroupStatePacket::encode,
                PixelLightGroupStatePacket::decode,
                PixelLightGroupStatePacket::handle,
                NetworkDirection.PLAY_TO_CLIENT
        );
        registerMessage(
                SpeakerTrackingSpotlightListRequestPacket.class,
                SpeakerTrackingSpotlightListRequestPacket::encode,
                SpeakerTrackingSpotlightListRequestPacket::decode,
                SpeakerTrackingSpotlightListRequestPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerTrackingSpotlightListPacket.class,
                SpeakerTrackingSpotlightListPacket::encode,
                SpeakerTrackingSpotlightListPacket::decode,
                SpeakerTrackingSpotlightListPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT
        );
        registerMessage(
                SpeakerTrackingSpotlightControlPacket.class,
                SpeakerTrackingSpotlightControlPacket::encode,
                SpeakerTrackingSpotlightControlPacket::decode,
                SpeakerTrackingSpotlightControlPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerSmokeMachineListRequestPacket.class,
                SpeakerSmokeMachineListRequestPacket::encode,
                SpeakerSmokeMachineListRequestPacket::decode,
                SpeakerSmokeMachineListRequestPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerSmokeMachineListPacket.class,
                SpeakerSmokeMachineListPacket::encode,
                SpeakerSmokeMachineListPacket::decode,
                SpeakerSmokeMachineListPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT
        );
        registerMessage(
                SpeakerSmokeMachineControlPacket.class,
                SpeakerSmokeMachineControlPacket::encode,
                SpeakerSmokeMachineControlPacket::decode,
                SpeakerSmokeMachineControlPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerSparkFountainListRequestPacket.class,
                SpeakerSparkFountainListRequestPacket::encode,
                SpeakerSparkFountainListRequestPacket::decode,
                SpeakerSparkFountainListRequestPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerSparkFountainListPacket.class,
                SpeakerSparkFountainListPacket::encode,
                SpeakerSparkFountainListPacket::decode,
                SpeakerSparkFountainListPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT
        );
        registerMessage(
                SpeakerSparkFountainControlPacket.class,
                SpeakerSparkFountainControlPacket::encode,
                SpeakerSparkFountainControlPacket::decode,
                SpeakerSparkFountainControlPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerDjControllerListRequestPacket.class,
                SpeakerDjControllerListRequestPacket::encode,
                SpeakerDjControllerListRequestPacket::decode,
                SpeakerDjControllerListRequestPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        registerMessage(
                SpeakerDjControllerListPacket.class,
                SpeakerDjControllerListPacket::encode,
                SpeakerDjControllerListPacket::decode,
                SpeakerDjControllerListPacket::handle,
                NetworkDirection.PLAY_TO_CLIENT
        );
        registerMessage(
                SpeakerPlaybackEndedPacket.class,
                SpeakerPlaybackEndedPacket::encode,
                SpeakerPlaybackEndedPacket::decode,
                SpeakerPlaybackEndedPacket::handle,
                NetworkDirection.PLAY_TO_SERVER
        );
        // Codec-based packets take their IDs from the same counter, carrying on after the
        // hand-written packets, so they depend on the order above as well.
        registerServerCodec(
                StageBoxDevicePackets.Request.class,
                StageBoxDevicePackets.Request.STREAM_CODEC,
                StageBoxDevicePackets.Request::handle
        );
        // Client-bound codec packets hand the decoded object straight to a
        // StageBoxClientPacketHandler method, queued onto the client's main thread by
        // registerClientCodec.
        registerClientCodec(
                StageBoxDevicePackets.ListState.class,
                StageBoxDevicePackets.ListState.STREAM_CODEC,
                StageBoxClientPacketHandler::handleDeviceList
        );
        registerClientCodec(
                StageBoxDevicePackets.Locate.class,
                StageBoxDevicePackets.Locate.STREAM_CODEC,
                StageBoxClientPacketHandler::handleLocate
        );
        registerClientCodec(
                FixtureEditorPackets.Open.class,
                FixtureEditorPackets.Open.CODEC,
                StageBoxClientPacketHandler::handleFixtureEditorOpen
        );
        registerServerCodec(
                FixtureEditorPackets.Commit.class,
                FixtureEditorPackets.Commit.CODEC,
                FixtureEditorPackets.Commit::handle
        );
        registerServerCodec(
                GroupSwitchLinkPacket.class,
                GroupSwitchLinkPacket.STREAM_CODEC,
                GroupSwitchLinkPacket::handle
        );
        // Runs only after every add() call above, so the built channel covers the full list of
        // messages.
        CHANNEL.build();
    }

    /**
     * Client-side helper that sends the packet to the server.
     */
    public static void sendToServer(Object packet) {
        CHANNEL.send(packet, PacketDistributor.SERVER.noArg());
    }

    /**
     * Reaches every player currently in the same dimension as the given level, not just players
     * near a block.
     */
    public static void sendToDimension(ServerLevel level, Object packet) {
        CHANNEL.send(packet, PacketDistributor.DIMENSION.with(level.dimension()));
    }

    /**
     * Reaches only the given player's connection.
     */
    public static void sendToPlayer(ServerPlayer player, Object packet) {
        CHANNEL.send(packet, PacketDistributor.PLAYER.with(player));
    }

    /**
     * Adapts a StreamCodec and a player-aware handler to the channel's encoder, decoder and
     * handler shape for client-to-server packets; the channel's encoder receives packet then
     * buffer, while StreamCodec.encode takes buffer then packet, hence the swapped lambda.
     */
    private static <T> void registerServerCodec(
            Class<T> type,
            StreamCodec<FriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler
    ) {
        registerMessage(
                type,
                (packet, buf) -> codec.encode(buf, packet),
                codec::decode,
                (packet, context) -> {
                    // The handler is queued onto the server main thread rather than run on the
                    // network thread, so it can touch world state, and the sender is fetched
                    // inside the queued task.
                    context.enqueueWork(() -> {
                        ServerPlayer sender = context.getSender();
                        // A packet with no sending player never reaches the handler and is dropped
                        // without error.
                        if (sender != null) {
                            handler.accept(packet, sender);
                        }
                    });
                    // Marked handled right after queuing, before the queued work has actually run.
                    context.setPacketHandled(true);
                },
                NetworkDirection.PLAY_TO_SERVER
        );
    }

    /**
     * Client-bound counterpart: the handler receives only the decoded packet, with no sender
     * lookup or null check, and still runs on the main thread through enqueueWork.
     */
    private static <T> void registerClientCodec(
            Class<T> type,
            StreamCodec<FriendlyByteBuf, T> codec,
            Consumer<T> handler
    ) {
        registerMessage(
                type,
                (packet, buf) -> codec.encode(buf, packet),
                codec::decode,
                (packet, context) -> {
                    context.enqueueWork(() -> handler.accept(packet));
                    context.setPacketHandled(true);
                },
                NetworkDirection.PLAY_TO_CLIENT
        );
    }

    /**
     * Registers a message with no direction set, taking the next ID from the shared counter;
     * consumerNetworkThread calls the handler on the network thread, so the handler itself is the
     * one that moves world work onto the main thread, as the codec wrappers do with enqueueWork.
     */
    private static <T> void registerMessage(
            Class<T> type,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, CustomPayloadEvent.Context> handler
    ) {
        CHANNEL.messageBuilder(type, nextMessageId++)
                .encoder(encoder)
                .decoder(decoder)
                .consumerNetworkThread(handler)
                .add();
    }

    /**
     * Same as the overload above but also pins the direction, so the channel accepts the message
     * only when it travels that way.
     */
    private static <T> void registerMessage(
            Class<T> type,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, CustomPayloadEvent.Context> handler,
            NetworkDirection<?> direction
    ) {
        CHANNEL.messageBuilder(type, nextMessageId++)
                .direction(direction.direction())
                .encoder(encoder)
                .decoder(decoder)
                .consumerNetworkThread(handler)
                .add();
    }
}
