// Stand-in for the Minecraft/Forge API (not part of StageBox): the player skin arm models.
package net.minecraft.client.resources;

public final class PlayerSkin {
    public enum Model {
    }
}
