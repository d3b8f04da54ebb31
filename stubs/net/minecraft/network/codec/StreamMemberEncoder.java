// Stand-in for the Minecraft/Forge API (not part of StageBox): an encoder written as a member of the value (value, buffer).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
