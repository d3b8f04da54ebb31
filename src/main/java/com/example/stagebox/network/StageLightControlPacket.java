/*
 * Sends one stage-light change from a speaker's menu to the server: a light type, an Action
 * choosing which property to change, and a single int value. On the server the packet is checked
 * against the sender's open speaker menu and the block entity at that position. It is then
 * dispatched by Action to the matching speaker method and followed by a broadcast to open menus in
 * the level.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record StageLightControlPacket(
        BlockPos speakerPos,
        StageLightType lightType,
        Action action,
        int value
) {
    public static void encode(StageLightControlPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        // Enums travel as their ordinal, so reordering StageLightType or Action constants changes
        // what an existing number means on the receiving side.
        buf.writeEnum(packet.lightType);
        buf.writeEnum(packet.action);
        buf.writeVarInt(packet.value);
    }

    public static StageLightControlPacket decode(FriendlyByteBuf buf) {
        return new StageLightControlPacket(
                buf.readBlockPos(),
                buf.readEnum(StageLightType.class),
                buf.readEnum(Action.class),
                buf.readVarInt()
        );
    }

    public static void handle(StageLightControlPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> handleOnServer(packet, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void handleOnServer(StageLightControlPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }

        // The speaker position must match the sender's currently open speaker menu, which rejects
        // packets that name some other speaker.
        if (!(player.containerMenu instanceof StageBoxSpeakerMenu menu) || !menu.getBlockPos().equals(packet.speakerPos)) {
            return;
        }

        if (!(player.level().getBlockEntity(packet.speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
            return;
        }

        // 舞台灯光设置对整个连接网络生效
        switch (packet.action) {
            // Toggle actions read value as a boolean, so 0 means off and any other number, e.g. 1
            // or 5, means on; SPEED, BRIGHTNESS, BEAM_SIZE, BEAM_RANGE, COLOR and EFFECT pass
            // value on as given.
            case ACTIVE -> speaker.setStageLightsActiveForConnectedNetwork(packet.lightType, packet.value != 0);
            case SYNC -> speaker.setStageLightsSyncForConnectedNetwork(packet.lightType, packet.value != 0);
            case SPEED -> speaker.setStageLightsSpeedForConnectedNetwork(packet.lightType, packet.value);
            case BRIGHTNESS -> speaker.setStageLightsBrightnessForConnectedNetwork(packet.lightType, packet.value);
            case BEAM_SIZE -> speaker.setStageLightsBeamSizeForConnectedNetwork(packet.lightType, packet.value);
            case BEAM_RANGE -> speaker.setStageLightsBeamRangeForConnectedNetwork(packet.lightType, packet.value);
            case COLOR -> speaker.setStageLightsColorForConnectedNetwork(packet.lightType, packet.value);
            case EFFECT -> speaker.setStageLightsEffectForConnectedNetwork(packet.lightType, packet.value);
            // Wide spread applies only to disco balls; for any other light type nothing changes,
            // yet the broadcast below still runs.
            case DISCO_SPREAD -> {
                if (packet.lightType == StageLightType.DISCO_BALL) {
                    speaker.setDiscoBallWideSpreadForConnectedNetwork(packet.value != 0);
                }
            }
        }
        // Reached after every Action branch, including a DISCO_SPREAD that changed nothing.
        StageBoxDevicePackets.broadcastOpenMenus(player.serverLevel());
    }

    /**
     * Sent by ordinal through writeEnum, so adding constants at the end keeps the numbers of the
     * existing ones unchanged.
     */
    public enum Action {
        ACTIVE,
        SYNC,
        SPEED,
        BRIGHTNESS,
        BEAM_SIZE,
        BEAM_RANGE,
        COLOR,
        EFFECT,
        DISCO_SPREAD
    }
}
