// Stand-in for the Minecraft/Forge API (not part of StageBox): a sound instance ticked while it plays.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
