// Stand-in for the Minecraft/Forge API (not part of StageBox): client options the mod reads, host-settable.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import net.minecraft.sounds.SoundSource;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    /** Host-settable cloud mode. */
    public CloudStatus cloudStatus = CloudStatus.FANCY;

    public CloudStatus getCloudsType() {
        return cloudStatus;
    }

    public float getSoundSourceVolume(SoundSource source) {
        // Always full volume here; Minecraft returns the player's setting.
        return 1.0F;
    }
}
