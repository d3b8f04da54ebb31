// Stand-in for the Minecraft/Forge API (not part of StageBox): a particle to spawn, with its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
