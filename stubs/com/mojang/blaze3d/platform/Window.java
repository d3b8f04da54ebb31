// Stand-in for the Minecraft/Forge API (not part of StageBox): the game window's sizes, settable by the host.
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 1280;
    private int height = 720;
    private int guiScaledWidth = 640;
    private int guiScaledHeight = 360;
    private double guiScale = 2.0D;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public long getWindow() {
        return 0L;
    }

    /** Host hook: sets the GUI-scaled size screens are initialised with. */
    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
        this.width = (int) (width * guiScale);
        this.height = (int) (height * guiScale);
    }
}
