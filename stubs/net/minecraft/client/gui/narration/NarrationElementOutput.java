// Stand-in for the Minecraft/Forge API (not part of StageBox): narration sink, inert.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
