// Stand-in for the Minecraft/Forge API (not part of StageBox): the game's static registries (empty unless filled).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;

/**
 * Unlike the game's own defaulted registry, this one starts without any vanilla entity types.
 */
public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);
}
