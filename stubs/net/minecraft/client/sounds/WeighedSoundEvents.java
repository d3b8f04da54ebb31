// Stand-in for the Minecraft/Forge API (not part of StageBox): the sounds behind one sound event, real weighted pick.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents implements Weighted<Sound> {
    private final List<Weighted<Sound>> list = new ArrayList<>();

    /**
     * Location and subtitle are ignored in this stub; Minecraft's class stores them and returns
     * them from its getters.
     */
    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
    }

    @Override
    public int getWeight() {
        int weight = 0;
        for (Weighted<Sound> entry : list) {
            weight += entry.getWeight();
        }
        return weight;
    }

    @Override
    public Sound getSound(RandomSource random) {
        int total = getWeight();
        if (list.isEmpty() || total == 0) {
            return SoundManager.EMPTY_SOUND;
        }
        int pick = random.nextInt(total);
        for (Weighted<Sound> entry : list) {
            pick -= entry.getWeight();
            if (pick < 0) {
                return entry.getSound(random);
            }
        }
        return SoundManager.EMPTY_SOUND;
    }

    public void addSound(Weighted<Sound> sound) {
        list.add(sound);
    }
}
