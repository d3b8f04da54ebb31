// Stand-in for the Minecraft/Forge API (not part of StageBox): a value with a serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
