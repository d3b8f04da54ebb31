// Stand-in for the Minecraft/Forge API (not part of StageBox): registry lookup handle (opaque token here).
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
