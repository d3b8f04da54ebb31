/*
 * Carries the fixture editor round trip for line-array speaker cabinets and floodlights. open
 * reads the block entity at a position and sends the client an Open packet with its editor token,
 * a floodlight flag and a Values record. The client later sends a Commit with the same token and
 * edited values. Commit.handle checks permissions, chunk loading, reach, value ranges and the
 * token before applying the values. Both packets share one wire layout, in which Values is written
 * as six floats and an int.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.floodlight.StageFloodlightSettings;
import com.example.stagebox.linearray.LineArrayTransform;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class FixtureEditorPackets {
    // The editor closes beyond 8 blocks; commits from farther away are ignored.
    private static final double MAX_DISTANCE_SQR = 64.0;

    private FixtureEditorPackets() {
    }

    public static void open(ServerPlayer player, BlockPos pos) {
        BlockEntity entity = player.level().getBlockEntity(pos);
        // Any other block entity, or none, sends nothing.
        if (entity instanceof LineArraySpeakerBlockEntity cabinet) {
            LineArrayTransform transform = cabinet.getTransform();
            // Cabinets send their full transform with rgb fixed at 0.
            StageBoxNetwork.sendToPlayer(player, new Open(pos.immutable(), cabinet.getEditorToken(), false,
                    new Values(transform.yaw(), transform.pitch(), transform.roll(),
                            transform.x(), transform.y(), transform.z(), 0)));
        } else if (entity instanceof StageFloodlightBlockEntity floodlight) {
            StageFloodlightSettings settings = floodlight.getSettings();
            // Floodlights fill only yaw, pitch and colour; roll and offsets are sent as 0.
            StageBoxNetwork.sendToPlayer(player, new Open(pos.immutable(), floodlight.getEditorToken(), true,
                    new Values(settings.yawDegrees(), settings.pitchDegrees(), 0, 0, 0, 0, settings.colorRgb())));
        }
    }

    // Rotations in degrees, offsets in blocks.
    public record Values(float yaw, float pitch, float roll, float x, float y, float z, int rgb) {
        public LineArrayTransform cabinet() {
            return new LineArrayTransform(yaw, pitch, roll, x, y, z);
        }

        /**
         * Inclusive limits: yaw and roll within ±180 degrees, pitch within ±80 for floodlights or
         * ±90 for cabinets, offsets within ±1 block, colour from 0 to 0xFFFFFF. For example, a
         * pitch of 85 fails for a floodlight but passes for a cabinet.
         */
        public boolean valid(boolean floodlight) {
            float pitchLimit = floodlight ? 80.0F : 90.0F;
            return within(yaw, 180.0F) && within(pitch, pitchLimit) && within(roll, 180.0F)
                    && within(x, 1.0F) && within(y, 1.0F) && within(z, 1.0F)
                    && rgb >= 0 && rgb <= 0xFFFFFF;
        }

        private static boolean within(float value, float limit) {
            // NaN and infinite values fail.
            return Float.isFinite(value) && value >= -limit && value <= limit;
        }

        /**
         * The field order must match read: yaw, pitch, roll, x, y, z, then rgb.
         */
        private void write(FriendlyByteBuf buf) {
            buf.writeFloat(yaw);
            buf.writeFloat(pitch);
            buf.writeFloat(roll);
            buf.writeFloat(x);
            buf.writeFloat(y);
            buf.writeFloat(z);
            buf.writeInt(rgb);
        }

        private static Values read(FriendlyByteBuf buf) {
            return new Values(buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readInt());
        }
    }

    public record Open(BlockPos pos, UUID token, boolean floodlight, Values values) {
        /**
         * Same layout as Commit: position, token, floodlight flag, then the values.
         */
        public static final StreamCodec<FriendlyByteBuf, Open> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeBlockPos(packet.pos);
                    buf.writeUUID(packet.token);
                    buf.writeBoolean(packet.floodlight);
                    packet.values.write(buf);
                },
                buf -> new Open(buf.readBlockPos(), buf.readUUID(), buf.readBoolean(), Values.read(buf)));
    }

    public record Commit(BlockPos pos, UUID token, boolean floodlight, Values values) {
        public static final StreamCodec<FriendlyByteBuf, Commit> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeBlockPos(packet.pos);
                    buf.writeUUID(packet.token);
                    buf.writeBoolean(packet.floodlight);
                    packet.values.write(buf);
                },
                buf -> new Commit(buf.readBlockPos(), buf.readUUID(), buf.readBoolean(), Values.read(buf)));

        public static void handle(Commit packet, ServerPlayer player) {
            // Spectators and players who may not build cannot edit fixtures.
            if (player.isSpectator() || !player.mayBuild()) {
                return;
            }
            Level level = player.level();
            // The chunk check comes first, so the block entity lookup below runs only in a loaded
            // chunk.
            if (!level.hasChunkAt(packet.pos)
                    || player.distanceToSqr(Vec3.atCenterOf(packet.pos)) > MAX_DISTANCE_SQR
                    || !packet.values.valid(packet.floodlight)) {
                return;
            }
            // The token is random per block entity, so edits aimed at a replaced or reloaded fixture are dropped.
            BlockEntity entity = level.getBlockEntity(packet.pos);
            // The flag picks which block entity type must be present; if the block does not match
            // the flag, nothing happens.
            if (packet.floodlight) {
                if (entity instanceof StageFloodlightBlockEntity floodlight
                        && floodlight.getEditorToken().equals(packet.token)) {
                    // Only yaw and pitch are passed to setAim.
                    floodlight.setAim(packet.values.yaw(), packet.values.pitch());
                }
            } else if (entity instanceof LineArraySpeakerBlockEntity cabinet
                    && cabinet.getEditorToken().equals(packet.token)) {
                // Builds a LineArrayTransform from all six cabinet values.
                cabinet.setTransform(packet.values.cabinet());
            }
        }
    }
}
