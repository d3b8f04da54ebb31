/*
 * Builds a cabinet's collision shape by placing a fixed cabinet box with the block's facing and a
 * LineArrayTransform. matrix composes the placement, and shape splits the box into 2×3×2 pieces,
 * transforms the eight corners of each piece, and unions the axis-aligned bounds of each piece. A
 * rotated cabinet therefore gets a stepped fit instead of one large box.
 */
package com.example.stagebox.linearray;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class LineArrayCollision {
    /**
     * Untransformed cabinet bounds in block units, before subdivision.
     */
    private static final float X0=.05625f,X1=.94375f;
    private static final float Y0=2f/128f,Y1=126f/128f;
    private static final float Z0=.1375f,Z1=.8875f;

    private LineArrayCollision(){}

    /**
     * Points pass through the steps from the last listed to the first: the pivot (.5, 31/32,
     * 13/16) is moved to the origin, then roll, pitch and yaw are applied, the pivot is restored,
     * the offset is added, and the result is turned about the block centre by 180 minus the
     * facing's Y rotation.
     */
    public static Matrix4f matrix(Direction facing, LineArrayTransform t) {
        return new Matrix4f()
                .translate(.5f,0,.5f)
                .rotateY((float)Math.toRadians(180-facing.toYRot()))
                .translate(-.5f,0,-.5f)
                .translate(t.x(),t.y(),t.z())
                .translate(.5f,31f/32f,13f/16f)
                .rotateY((float)Math.toRadians(-t.yaw()))
                .rotateX((float)Math.toRadians(t.pitch()))
                .rotateZ((float)Math.toRadians(t.roll()))
                .translate(-.5f,-31f/32f,-13f/16f);
    }

    public static VoxelShape shape(Direction facing, LineArrayTransform t) {
        Matrix4f m = matrix(facing,t);
        VoxelShape shape = Shapes.empty();
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 3; y++) {
                for (int z = 0; z < 2; z++) {
                    // Each axis is cut into equal slices; for x = 0 the slice runs from .05625 to
                    // .05625 + .8875/2 = .5.
                    float sx0 = X0+(X1-X0)*x/2f;
                    float sx1 = X0+(X1-X0)*(x+1)/2f;
                    float sy0 = Y0+(Y1-Y0)*y/3f;
                    float sy1 = Y0+(Y1-Y0)*(y+1)/3f;
                    float sz0 = Z0+(Z1-Z0)*z/2f;
                    float sz1 = Z0+(Z1-Z0)*(z+1)/2f;
                    // Infinite seeds make the first corner set every minimum and maximum.
                    double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
                    double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
                    for (int cornerIndex = 0; cornerIndex < 8; cornerIndex++) {
                        // Bits 0, 1 and 2 of cornerIndex choose the low or high bound on X, Y and
                        // Z; for example, 5 gives (sx1, sy0, sz1).
                        Vector3f corner = new Vector3f((cornerIndex & 1) == 0 ? sx0 : sx1, (cornerIndex & 2) == 0 ? sy0 : sy1, (cornerIndex & 4) == 0 ? sz0 : sz1);
                        m.transformPosition(corner);
                        minX = Math.min(minX, corner.x); minY = Math.min(minY, corner.y); minZ = Math.min(minZ, corner.z);
                        maxX = Math.max(maxX, corner.x); maxY = Math.max(maxY, corner.y); maxZ = Math.max(maxZ, corner.z);
                    }
                    // Each piece adds the box that encloses its rotated corners, so a tilted piece
                    // can slightly overshoot the cabinet.
                    shape = Shapes.or(shape, Shapes.create(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
                }
            }
        }
        return shape;
    }
}
