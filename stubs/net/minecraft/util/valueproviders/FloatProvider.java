// Stand-in for the Minecraft/Forge API (not part of StageBox): a float value provider with a range.
package net.minecraft.util.valueproviders;

public abstract class FloatProvider implements SampledFloat {
}
