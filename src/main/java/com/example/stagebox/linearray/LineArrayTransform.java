/*
 * An immutable cabinet pose whose compact constructor clamps every component, and which is stored
 * to and read back from NBT under fixed keys.
 */
package com.example.stagebox.linearray;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/** Cabinet transform: rotations in degrees, translation in block units, each clamped to its range. */
public record LineArrayTransform(float yaw,float pitch,float roll,float x,float y,float z) {
    public static final LineArrayTransform ZERO=new LineArrayTransform(0,0,0,0,0,0);
    public LineArrayTransform {yaw=bounded(yaw,180);pitch=bounded(pitch,90);roll=bounded(roll,180);x=bounded(x,1);y=bounded(y,1);z=bounded(z,1);}
    /**
     * Non-finite values become 0 and others are clamped; for example, yaw 200 becomes 180 and x -3
     * becomes -1.
     */
    private static float bounded(float v,float limit){ return Float.isFinite(v)?Mth.clamp(v,-limit,limit):0; }
    public CompoundTag save(){CompoundTag t=new CompoundTag();t.putFloat("Yaw",yaw);t.putFloat("Pitch",pitch);t.putFloat("Roll",roll);t.putFloat("X",x);t.putFloat("Y",y);t.putFloat("Z",z);return t;}
    /**
     * Loaded values go through the constructor, so stored values outside the allowed range are
     * clamped on load.
     */
    public static LineArrayTransform load(CompoundTag t){return new LineArrayTransform(t.getFloat("Yaw"),t.getFloat("Pitch"),t.getFloat("Roll"),t.getFloat("X"),t.getFloat("Y"),t.getFloat("Z"));}
}
