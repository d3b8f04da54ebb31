// Stand-in for the Minecraft/Forge API (not part of StageBox): the hand a player acts with.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
