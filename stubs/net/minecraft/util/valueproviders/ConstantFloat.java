// Stand-in for the Minecraft/Forge API (not part of StageBox): a float provider that always yields one value.
package net.minecraft.util.valueproviders;

public class ConstantFloat extends FloatProvider {
    public static final ConstantFloat ZERO = new ConstantFloat(0.0F);

    private final float value;

    private ConstantFloat(float value) {
        this.value = value;
    }

    public static ConstantFloat of(float value) {
        return value == 0.0F ? ZERO : new ConstantFloat(value);
    }

    @Override
    public String toString() {
        return Float.toString(value);
    }
}
