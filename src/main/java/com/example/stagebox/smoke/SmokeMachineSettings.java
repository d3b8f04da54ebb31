/*
 * Holds one smoke machine's settings as an immutable record whose compact constructor forces every
 * int field into range, so instances from defaults(), withActive or read obey the same limits.
 * write and read share one field order, two booleans then seven var-ints, so a change to one must
 * be made in the other.
 */
package com.example.stagebox.smoke;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

public record SmokeMachineSettings(boolean active, boolean syncWithSpeaker, int mode, int densityPercent,
        int outputSpeedPercent, int spreadPercent, int risePercent, int lifetimeTicks, int frequencyPercent) {
    public SmokeMachineSettings {
        // An unknown mode id becomes CONTINUOUS's ordinal, so 7 gives 0 rather than the last mode.
        mode = SmokeMachineMode.byId(mode).ordinal();
        // Out-of-range values are clamped, not rejected: a density of 500 is stored as 200, and 0
        // is stored as 10.
        densityPercent = Mth.clamp(densityPercent, 10, 200);
        outputSpeedPercent = Mth.clamp(outputSpeedPercent, 10, 200);
        spreadPercent = Mth.clamp(spreadPercent, 0, 200);
        risePercent = Mth.clamp(risePercent, 0, 200);
        lifetimeTicks = Mth.clamp(lifetimeTicks, 40, 300);
        frequencyPercent = Mth.clamp(frequencyPercent, 10, 200);
    }

    public static SmokeMachineSettings defaults() {
        return new SmokeMachineSettings(false, false, SmokeMachineMode.CONTINUOUS.ordinal(), 100, 100, 75, 60, 120, 100);
    }

    public SmokeMachineSettings withActive(boolean active) {
        return new SmokeMachineSettings(active, syncWithSpeaker, mode, densityPercent, outputSpeedPercent,
                spreadPercent, risePercent, lifetimeTicks, frequencyPercent);
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.writeBoolean(syncWithSpeaker);
        buf.writeVarInt(mode);
        buf.writeVarInt(densityPercent);
        buf.writeVarInt(outputSpeedPercent);
        buf.writeVarInt(spreadPercent);
        buf.writeVarInt(risePercent);
        buf.writeVarInt(lifetimeTicks);
        buf.writeVarInt(frequencyPercent);
    }

    /**
     * Java evaluates the arguments left to right, which matches write's order.
     */
    public static SmokeMachineSettings read(FriendlyByteBuf buf) {
        return new SmokeMachineSettings(buf.readBoolean(), buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }
}
