// Stand-in for the Minecraft/Forge API (not part of StageBox): something that yields a float per sample.
package net.minecraft.util.valueproviders;

public interface SampledFloat {
}
