// Stand-in for the Minecraft/Forge API (not part of StageBox): base of the numeric NBT values.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract byte getAsByte();

    public abstract float getAsFloat();

    @Override
    public String toString() {
        return getAsString();
    }
}
