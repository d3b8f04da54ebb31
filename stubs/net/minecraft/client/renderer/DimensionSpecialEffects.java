// Stand-in for the Minecraft/Forge API (not part of StageBox): per-dimension sky settings (cloud height, fog).
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    private final float cloudLevel;
    /** Host-settable: whether {@link #isFoggyAt} reports fog. */
    public boolean foggy;

    public DimensionSpecialEffects(float cloudLevel) {
        this.cloudLevel = cloudLevel;
    }

    public float getCloudHeight() {
        return cloudLevel;
    }

    public boolean isFoggyAt(int x, int z) {
        return foggy;
    }
}
