// Stand-in for the Minecraft/Forge API (not part of StageBox): NBT helpers for block positions and UUIDs.
package net.minecraft.nbt;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static IntArrayTag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] ints = tag.getIntArray(key);
        if (ints.length == 3) {
            return Optional.of(new BlockPos(ints[0], ints[1], ints[2]));
        }
        return Optional.empty();
    }

    public static IntArrayTag createUUID(UUID uuid) {
        CompoundTag holder = new CompoundTag();
        holder.putUUID("u", uuid);
        return (IntArrayTag) holder.get("u");
    }

    public static UUID loadUUID(Tag tag) {
        CompoundTag holder = new CompoundTag();
        holder.put("u", tag);
        return holder.getUUID("u");
    }
}
