/*
 * Carries the smoke machines wired to a speaker from server to client, each as a position and its
 * SmokeMachineSettings. The compact constructor copies the list. encode writes the speaker
 * position, a VarInt count and then each machine's position and settings. decode reads them back
 * with a size check, and handle queues the client handler on the client's work thread.
 */
package com.example.stagebox.network;

import com.example.stagebox.client.StageBoxClientPacketHandler;
import com.example.stagebox.smoke.SmokeMachineSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record SpeakerSmokeMachineListPacket(BlockPos speakerPos, List<SmokeMachineSnapshot> machines) {
    public static final int MAX_MACHINES = 4096;

    public SpeakerSmokeMachineListPacket {
        // Runs for every construction on both sides, so the record always holds an unmodifiable
        // list. copyOf throws on a null list or a null element.
        machines = List.copyOf(machines);
    }

    public static void encode(SpeakerSmokeMachineListPacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.speakerPos);
        buf.writeVarInt(packet.machines.size());
        for (SmokeMachineSnapshot machine : packet.machines) {
            buf.writeBlockPos(machine.pos());
            machine.settings().write(buf);
        }
    }

    public static SpeakerSmokeMachineListPacket decode(FriendlyByteBuf buf) {
        BlockPos speakerPos = buf.readBlockPos();
        int count = buf.readVarInt();
        // A negative count or one above 4096 throws; a count of 0 gives an empty list.
        if (count < 0 || count > MAX_MACHINES) {
            throw new IllegalArgumentException("Invalid smoke machine list size");
        }
        List<SmokeMachineSnapshot> machines = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            machines.add(new SmokeMachineSnapshot(buf.readBlockPos(), SmokeMachineSettings.read(buf)));
        }
        // No copy is made here because the compact constructor makes it.
        return new SpeakerSmokeMachineListPacket(speakerPos, machines);
    }

    public static void handle(SpeakerSmokeMachineListPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> StageBoxClientPacketHandler.handleSmokeMachineList(packet));
        context.setPacketHandled(true);
    }

    public record SmokeMachineSnapshot(BlockPos pos, SmokeMachineSettings settings) {
    }
}
