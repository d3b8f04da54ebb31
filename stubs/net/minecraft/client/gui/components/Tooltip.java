// Stand-in for the Minecraft/Forge API (not part of StageBox): widget tooltip holding its text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    /**
     * Discards both; Minecraft keeps them.
     */
    private Tooltip(Component message, Component narration) {
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message, message);
    }
}
