// Stand-in for the Minecraft/Forge API (not part of StageBox): boss bar overlay, no bosses.
package net.minecraft.client.gui.components;

public class BossHealthOverlay {
    public boolean shouldCreateWorldFog = false;

    /**
     * False unless set; Minecraft asks its bars.
     */
    public boolean shouldCreateWorldFog() {
        return shouldCreateWorldFog;
    }
}
