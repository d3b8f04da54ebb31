// Stand-in for the Minecraft/Forge API (not part of StageBox): weighted choice of a sound.
package net.minecraft.client.sounds;

import net.minecraft.util.RandomSource;

public interface Weighted<T> {
    int getWeight();

    T getSound(RandomSource random);
}
