// Stand-in for the Minecraft/Forge API (not part of StageBox): base entity renderer, draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
}
