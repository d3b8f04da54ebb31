/*
 * Holds one tracking spotlight's settings as an immutable record, with an optional selected target
 * UUID and name. The compact constructor clamps, masks or truncates the fields, so instances from
 * defaults(), withActive and read obey the same limits. write and read share one field order, with
 * a presence flag in front of the optional UUID.
 */
package com.example.stagebox.spotlight;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

// The constructor keeps values in the editor's ranges.
public record TrackingSpotlightSettings(
        boolean active,
        boolean syncWithSpeaker,
        int mode,
        @Nullable UUID selectedTargetUuid,
        String selectedTargetName,
        int trackingRangeBlocks,
        int rotationSpeedPercent,
        int colorRgb,
        int brightnessPercent,
        int beamSizePercent,
        int beamRangeBlocks,
        int homePanDegrees,
        int homeTiltDegrees
) {
    public static final int MAX_TARGET_NAME_LENGTH = 64;

    public TrackingSpotlightSettings {
        // Unlike the smoke and spark settings, an unknown mode is clamped, not reset: 7 becomes
        // NEAREST_PLAYER (2), and -3 becomes FIXED (0).
        mode = Mth.clamp(mode, 0, TrackingSpotlightMode.values().length - 1);
        selectedTargetName = selectedTargetName == null ? "" : selectedTargetName;
        // A null name becomes empty, and longer names are cut to 64 characters, the limit that
        // write and read pass to writeUtf and readUtf.
        if (selectedTargetName.length() > MAX_TARGET_NAME_LENGTH) {
            selectedTargetName = selectedTargetName.substring(0, MAX_TARGET_NAME_LENGTH);
        }
        trackingRangeBlocks = Mth.clamp(trackingRangeBlocks, 8, 256);
        rotationSpeedPercent = Mth.clamp(rotationSpeedPercent, 10, 300);
        // Keeps only the low 24 bits and drops any alpha byte, so 0x80FF8800 becomes 0xFF8800.
        colorRgb = colorRgb & 0xFFFFFF;
        brightnessPercent = Mth.clamp(brightnessPercent, 0, 200);
        beamSizePercent = Mth.clamp(beamSizePercent, 10, 200);
        beamRangeBlocks = Mth.clamp(beamRangeBlocks, 8, 256);
        // Pan runs from -180 to 180 degrees and tilt from -15 to 90; defaults() uses 0 and 45.
        homePanDegrees = Mth.clamp(homePanDegrees, -180, 180);
        homeTiltDegrees = Mth.clamp(homeTiltDegrees, -15, 90);
    }

    public static TrackingSpotlightSettings defaults() {
        return new TrackingSpotlightSettings(false, false, TrackingSpotlightMode.FIXED.ordinal(), null, "",
                64, 100, 0xFFFFFF, 100, 55, 128, 0, 45);
    }

    public TrackingSpotlightSettings withActive(boolean active) {
        return new TrackingSpotlightSettings(active, syncWithSpeaker, mode, selectedTargetUuid, selectedTargetName,
                trackingRangeBlocks, rotationSpeedPercent, colorRgb, brightnessPercent, beamSizePercent,
                beamRangeBlocks, homePanDegrees, homeTiltDegrees);
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.writeBoolean(syncWithSpeaker);
        buf.writeVarInt(mode);
        // A null target is written as a single false flag. read checks this flag before reading a
        // UUID, so the fields after it stay aligned.
        buf.writeBoolean(selectedTargetUuid != null);
        if (selectedTargetUuid != null) {
            buf.writeUUID(selectedTargetUuid);
        }
        buf.writeUtf(selectedTargetName, MAX_TARGET_NAME_LENGTH);
        buf.writeVarInt(trackingRangeBlocks);
        buf.writeVarInt(rotationSpeedPercent);
        // The colour is written as a fixed four-byte int rather than a var-int, and read uses
        // readInt to match.
        buf.writeInt(colorRgb);
        buf.writeVarInt(brightnessPercent);
        buf.writeVarInt(beamSizePercent);
        buf.writeVarInt(beamRangeBlocks);
        buf.writeVarInt(homePanDegrees);
        buf.writeVarInt(homeTiltDegrees);
    }

    public static TrackingSpotlightSettings read(FriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        boolean syncWithSpeaker = buf.readBoolean();
        int mode = buf.readVarInt();
        UUID targetUuid = buf.readBoolean() ? buf.readUUID() : null;
        String targetName = buf.readUtf(MAX_TARGET_NAME_LENGTH);
        return new TrackingSpotlightSettings(active, syncWithSpeaker, mode, targetUuid, targetName,
                buf.readVarInt(), buf.readVarInt(), buf.readInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }
}
