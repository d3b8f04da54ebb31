// Stand-in for the Minecraft/Forge API (not part of StageBox): camera position and rotation, set by the host.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    /** Host hook: places the camera (yaw/pitch in degrees, Minecraft convention). */
    public void setup(Entity entity, Vec3 position, float yRot, float xRot) {
        // The entity is ignored here; Minecraft derives the camera position from it.
        this.position = position;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180.0F), -xRot * ((float) Math.PI / 180.0F), 0.0F);
    }
}
