// Stand-in for the Minecraft/Forge API (not part of StageBox): the own content of a component (without siblings).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The content as plain text, translated where it is a translation key. */
    String resolve();
}
