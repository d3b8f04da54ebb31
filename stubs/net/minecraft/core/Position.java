// Stand-in for the Minecraft/Forge API (not part of StageBox): a point with double coordinates.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
