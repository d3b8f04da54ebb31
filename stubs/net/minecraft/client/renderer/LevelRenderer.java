// Stand-in for the Minecraft/Forge API (not part of StageBox): world renderer helpers; line boxes are recorded as vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
                                     float red, float green, float blue, float alpha) {
        renderLineBox(poseStack, consumer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ,
                red, green, blue, alpha);
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        // Records the 12 edges (2 vertices each) so tests can see that a box was drawn.
        double[][] c = {{minX, minY, minZ}, {maxX, maxY, maxZ}};
        int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (int[] edge : edges) {
            for (int corner : edge) {
                consumer.addVertex(poseStack.last().pose(), (float) c[corner & 1][0], (float) c[corner >> 1 & 1][1],
                        (float) c[corner >> 2 & 1][2]).setColor(red, green, blue, alpha);
            }
        }
    }
}
