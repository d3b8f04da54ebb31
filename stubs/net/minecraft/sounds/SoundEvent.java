// Stand-in for the Minecraft/Forge API (not part of StageBox): a named sound with an audible range.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private static final float DEFAULT_RANGE = 16.0F;

    private final ResourceLocation location;

    /**
     * Both range arguments are ignored here, while the game's SoundEvent keeps the range.
     */
    private SoundEvent(ResourceLocation location, float range, boolean fixedRange) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, DEFAULT_RANGE, false);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
