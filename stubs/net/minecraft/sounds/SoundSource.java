// Stand-in for the Minecraft/Forge API (not part of StageBox): the volume category of a sound.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    RECORDS
}
