// Stand-in for the Minecraft/Forge API (not part of StageBox): client options the mod reads, host-settable.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keyUse = new KeyMapping("key.use", -1, "key.categories.gameplay");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    /** Host-settable cloud mode. */
    public CloudStatus cloudStatus = CloudStatus.FANCY;
    private final Map<SoundSource, Float> soundSourceVolumes = new EnumMap<>(SoundSource.class);
    public boolean hideGui;

    public CloudStatus getCloudsType() {
        return cloudStatus;
    }

    public float getSoundSourceVolume(SoundSource source) {
        return soundSourceVolumes.getOrDefault(source, 1.0F);
    }

    /** Host hook: sets a sound category volume (0..1). */
    public void setSoundSourceVolume(SoundSource source, float volume) {
        soundSourceVolumes.put(source, volume);
    }

    public int getEffectiveRenderDistance() {
        return 12;
    }
}
