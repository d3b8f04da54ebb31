// Stand-in for the Minecraft/Forge API (not part of StageBox): owns the main camera and render distance.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    /** Host-settable render distance in blocks. */
    public float renderDistance = 192.0F;

    public Camera getMainCamera() {
        return mainCamera;
    }

    public float getRenderDistance() {
        return renderDistance;
    }
}
