// Stand-in for the Minecraft/Forge API (not part of StageBox): a key binding bound to one GLFW key code.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final String category;
    private int key;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode != -1 && keyCode == key;
    }

    public boolean matchesMouse(int button) {
        return false;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean consumeClick() {
        return false;
    }

    /** Host hook: rebinds the key code. */
    public void setKeyCode(int keyCode) {
        this.key = keyCode;
    }
}
