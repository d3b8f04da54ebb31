// Stand-in for the Minecraft/Forge API (not part of StageBox): a mirror across the X or Z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    // Swaps north and south.
    LEFT_RIGHT,
    // Swaps east and west.
    FRONT_BACK;

    // The rotation that has the same effect as this mirror on the given facing.
    public Rotation getRotation(Direction direction) {
        Direction.Axis axis = direction.getAxis();
        if (this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X) {
            return Rotation.CLOCKWISE_180;
        }
        return Rotation.NONE;
    }
}
