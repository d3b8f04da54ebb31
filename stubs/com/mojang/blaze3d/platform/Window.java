// Stand-in for the Minecraft/Forge API (not part of StageBox): the game window's sizes, settable by the host.
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth = 640;
    private int guiScaledHeight = 360;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
