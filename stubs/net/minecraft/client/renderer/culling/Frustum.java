// Stand-in for the Minecraft/Forge API (not part of StageBox): view frustum that sees everything.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public void prepare(double cameraX, double cameraY, double cameraZ) {
    }

    public boolean isVisible(AABB box) {
        return true;
    }
}
