// Stand-in for the Minecraft/Forge API (not part of StageBox): fluid in a block; the stand-in has no fluids (always empty).
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    public boolean isSource() {
        return false;
    }
}
