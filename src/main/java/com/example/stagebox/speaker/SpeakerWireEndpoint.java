/*
 * Computes where a speaker wire meets a floodlight and bends wire points toward that spot.
 * floodlight picks per-tier offsets, turns the wire's direction into the block's local frame,
 * chooses a point on that arm, turns the point back to world orientation and shifts it one block
 * toward the device. transform then uses the stored position and vertical scale to pull points
 * near the device-side face onto that endpoint.
 */
package com.example.stagebox.speaker;

import com.example.stagebox.block.StageFloodlightBlock;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public record SpeakerWireEndpoint(Vec3 position, double verticalScale) {
    /**
     * Computes where a speaker wire attaches to a floodlight of the given tier.
     * Insets and heights per tier are given in model pixels and converted to
     * normalized block coordinates, then rotated to the block's facing and offset
     * into the neighbouring block the wire leads from.
     */
    public static SpeakerWireEndpoint floodlight(
        StageFloodlightBlock.Tier tier,
        Direction facing,
        Direction wireToDevice
    ) {
        final double xInset;
        final double zInset;
        final double y;
        final double suspensionHeight;
        switch (tier) {
            case STANDARD -> {
                xInset = 2.0;
                zInset = 3.0;
                y = 2.0;
                suspensionHeight = 4.5;
            }
            case LARGE -> {
                xInset = 1.0;
                zInset = 2.0;
                y = 2.3;
                suspensionHeight = 4.8;
            }
            case XL -> {
                xInset = 0.5;
                zInset = 1.5;
                y = 2.5;
                suspensionHeight = 5.0;
            }
            case MEGA -> {
                xInset = 0;
                zInset = 1.0;
                y = 3.0;
                suspensionHeight = 5.2;
            }
            default -> throw new IllegalArgumentException("Unknown Floodlight tier " + tier);
        }

        // Rotate by exact quarter turns: (x, z) -> (1-z, x).
        final int rotations = Math.floorMod(facing.get2DDataValue() + 2, 4);
        // The arm is the device side facing the wire, turned counter-clockwise once per rotation;
        // with Minecraft's 2D data values a NORTH facing gives 0 turns and SOUTH gives 2, while UP
        // and DOWN are never turned.
        Direction localArm = wireToDevice.getOpposite();
        for (int turn = 0; turn < rotations; ++turn) {
            if (localArm.getAxis().isHorizontal()) {
                localArm = localArm.getCounterClockWise();
            }
        }

        // Side arms sit at the inset from the edge and y/32 high, UP at the suspension height and
        // DOWN on the floor; STANDARD with a NORTH arm gives (0.5, 0.0625, 0.1875).
        Vec3 base = switch (localArm) {
            case WEST -> new Vec3(xInset / 16.0, y / 32.0, 0.5);
            case EAST -> new Vec3(1.0 - xInset / 16.0, y / 32.0, 0.5);
            case NORTH -> new Vec3(0.5, y / 32.0, zInset / 16.0);
            case SOUTH -> new Vec3(0.5, y / 32.0, 1.0 - zInset / 16.0);
            case UP -> new Vec3(0.5, suspensionHeight / 16.0, 0.5);
            case DOWN -> new Vec3(0.5, 0.0, 0.5);
        };
        // Each pass turns the point a quarter clockwise about the block centre, undoing the
        // counter-clockwise turns applied to the arm.
        for (int turn = 0; turn < rotations; ++turn) {
            base = new Vec3(1.0 - base.z, base.y, base.x);
        }
        // Example: STANDARD, facing NORTH, wire to device SOUTH yields (0.5, 0.0625, 1.1875) with
        // verticalScale 2/4 = 0.5; vertical wires keep scale 1.0.
        return new SpeakerWireEndpoint(
            base.add(wireToDevice.getStepX(), wireToDevice.getStepY(), wireToDevice.getStepZ()),
            wireToDevice.getAxis().isHorizontal() ? y / 4.0 : 1.0
        );
    }

    // Points in the outer 6/16 of the block toward the device are blended toward this endpoint.
    public Vec3 transform(Direction wireToDevice, double attachX, double attachY, double attachZ) {
        final double outwardCoordinate = switch (wireToDevice) {
            case WEST -> 1.0 - attachX;
            case EAST -> attachX;
            case NORTH -> 1.0 - attachZ;
            case SOUTH -> attachZ;
            case DOWN -> 1.0 - attachY;
            case UP -> attachY;
        };
        // The weight is 0 up to 10/16 along the wire direction and rises linearly to 1 at the
        // device face, so 13/16 gives 0.5.
        final double weight = Math.clamp((outwardCoordinate - 10.0 / 16.0) / (6.0 / 16.0), 0.0, 1.0);
        // Centre of the face toward the device, such as (0.5, 0.5, 1.0) for SOUTH; the shift
        // applied is the endpoint minus this point.
        final Vec3 mount = new Vec3(
            0.5 + wireToDevice.getStepX() * 0.5,
            0.5 + wireToDevice.getStepY() * 0.5,
            0.5 + wireToDevice.getStepZ() * 0.5
        );
        // At full weight the extra Y term rescales height around 0.5 by verticalScale, so with
        // scale 0.5 a point at 0.9 ends at 0.7 before the offset.
        return new Vec3(
            attachX + weight * (position.x - mount.x),
            attachY + weight * (position.y - mount.y + (attachY - 0.5) * (verticalScale - 1.0)),
            attachZ + weight * (position.z - mount.z)
        );
    }
}
