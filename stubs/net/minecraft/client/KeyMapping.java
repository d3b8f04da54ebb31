// Stand-in for the Minecraft/Forge API (not part of StageBox): a key binding bound to one GLFW key code.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private int key;

    public KeyMapping(String name, int keyCode, String category) {
        // Name and category are dropped here; Minecraft stores them.
        this.key = keyCode;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode != GLFW.GLFW_KEY_UNKNOWN && keyCode == key;
    }
}
