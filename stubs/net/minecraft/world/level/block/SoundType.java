// Stand-in for the Minecraft/Forge API (not part of StageBox): the sound set of a block (volume and pitch only; sounds are inert).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F);

    public SoundType(float volume, float pitch) {
    }
}
