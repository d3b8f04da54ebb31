// Stand-in for the Minecraft/Forge API (not part of StageBox): text that can be measured and drawn.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
