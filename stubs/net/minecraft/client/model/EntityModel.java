// Stand-in for the Minecraft/Forge API (not part of StageBox): animated entity model, inert.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/**
 * Empty; Minecraft's declares setupAnim.
 */
public abstract class EntityModel<T extends Entity> extends Model {
}
