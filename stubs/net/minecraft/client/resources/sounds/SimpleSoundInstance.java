// Stand-in for the Minecraft/Forge API (not part of StageBox): one-shot sound instance.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent soundEvent, SoundSource source, float volume, float pitch,
                               RandomSource random, double x, double y, double z) {
        super(soundEvent, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public SimpleSoundInstance(SoundEvent soundEvent, SoundSource source, float volume, float pitch,
                               RandomSource random, BlockPos pos) {
        this(soundEvent, source, volume, pitch, random, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }

    public static SimpleSoundInstance forUI(SoundEvent soundEvent, float pitch) {
        return forUI(soundEvent, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent soundEvent, float pitch, float volume) {
        SimpleSoundInstance instance = new SimpleSoundInstance(soundEvent, SoundSource.MASTER, volume, pitch,
                SoundInstance.createUnseededRandom(), 0.0D, 0.0D, 0.0D);
        instance.relative = true;
        instance.attenuation = SoundInstance.Attenuation.NONE;
        return instance;
    }
}
