// Stand-in for the Minecraft/Forge API (not part of StageBox): a registry kept in insertion order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(byName.values()).iterator();
    }
}
