/*
 * Holds one spark fountain's settings as an immutable record whose compact constructor brings each
 * int field into range, so every instance from defaults(), withActive or read obeys the same
 * limits. write and read share one order: two booleans, then nine var-ints with color last.
 */
package com.example.stagebox.spark;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

public record SparkFountainSettings(boolean active, boolean syncWithSpeaker, int mode, int heightBlocks,
        int widthPercent, int intensityPercent, int densityPercent, int durationTicks, int frequencyPercent,
        int sparklePercent, int color) {
    public SparkFountainSettings {
        // Mode and colour are replaced, not clamped: mode 5 becomes FOUNTAIN (0), and colour 9
        // becomes GOLD (0).
        mode = SparkFountainMode.byId(mode).ordinal();
        heightBlocks = Mth.clamp(heightBlocks, 2, 20);
        widthPercent = Mth.clamp(widthPercent, 25, 200);
        intensityPercent = Mth.clamp(intensityPercent, 10, 200);
        // Density alone may reach 1000, five times the 200 ceiling of the other percentages.
        // Height runs from 2 to 20 blocks, and duration from 5 to 100 ticks.
        densityPercent = Mth.clamp(densityPercent, 10, 1000);
        durationTicks = Mth.clamp(durationTicks, 5, 100);
        frequencyPercent = Mth.clamp(frequencyPercent, 10, 200);
        sparklePercent = Mth.clamp(sparklePercent, 0, 200);
        color = SparkFountainColor.byId(color).ordinal();
    }

    public static SparkFountainSettings defaults() {
        return new SparkFountainSettings(false, false, SparkFountainMode.FOUNTAIN.ordinal(), 7, 100, 100, 100, 30,
                100, 100, SparkFountainColor.GOLD.ordinal());
    }

    public SparkFountainSettings withActive(boolean active) {
        return new SparkFountainSettings(active, syncWithSpeaker, mode, heightBlocks, widthPercent, intensityPercent,
                densityPercent, durationTicks, frequencyPercent, sparklePercent, color);
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.writeBoolean(syncWithSpeaker);
        buf.writeVarInt(mode);
        buf.writeVarInt(heightBlocks);
        buf.writeVarInt(widthPercent);
        buf.writeVarInt(intensityPercent);
        buf.writeVarInt(densityPercent);
        buf.writeVarInt(durationTicks);
        buf.writeVarInt(frequencyPercent);
        buf.writeVarInt(sparklePercent);
        buf.writeVarInt(color);
    }

    /**
     * Out-of-range values from the buffer are clamped by the constructor rather than causing an
     * error.
     */
    public static SparkFountainSettings read(FriendlyByteBuf buf) {
        return new SparkFountainSettings(buf.readBoolean(), buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt());
    }
}
