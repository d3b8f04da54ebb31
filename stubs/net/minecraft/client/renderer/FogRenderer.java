// Stand-in for the Minecraft/Forge API (not part of StageBox): fog setup, inert.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class FogRenderer {
    /**
     * Does nothing here.
     */
    public static void setupFog(Camera camera, FogMode fogMode, float farPlaneDistance, boolean thickFog, float partialTick) {
    }

    public static void setupNoFog() {
    }

    public enum FogMode {
        FOG_TERRAIN
    }
}
