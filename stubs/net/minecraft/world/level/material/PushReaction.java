// Stand-in for the Minecraft/Forge API (not part of StageBox): how a block reacts to a piston.
package net.minecraft.world.level.material;

public enum PushReaction {
    DESTROY
}
