// Stand-in for the Minecraft/Forge API (not part of StageBox): narration marker of a GUI element (no narration engine).
package net.minecraft.client.gui.narration;

/**
 * Empty here; Minecraft's declares narration methods.
 */
public interface NarratableEntry {
}
