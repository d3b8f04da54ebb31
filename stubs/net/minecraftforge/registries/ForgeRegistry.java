// Stand-in for the Minecraft/Forge API (not part of StageBox): the registry implementation (insertion-ordered maps).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private static final Map<Object, ForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();

    private final String name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(String name) {
        this.name = name;
    }

    /** The registry for a vanilla registry key (e.g. Registries.CREATIVE_MODE_TAB), created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ForgeRegistry<T> forKey(Object registryKey) {
        return (ForgeRegistry<T>) BY_KEY.computeIfAbsent(registryKey, k -> new ForgeRegistry<>(String.valueOf(k)));
    }

    /** Every registry created through forKey, in creation order. */
    public static synchronized Collection<ForgeRegistry<?>> keyedRegistries() {
        return java.util.List.copyOf(BY_KEY.values());
    }

    /** Registers (or, on a restart in the same JVM, replaces) a value under an id. */
    public synchronized void register(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) {
            byValue.remove(old);
        }
        byValue.put(value, id);
    }

    @Override
    public synchronized T getValue(ResourceLocation key) {
        return byId.get(key);
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public synchronized Collection<T> getValues() {
        return Collections.unmodifiableCollection(java.util.List.copyOf(byId.values()));
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public Iterator<T> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + name + "]";
    }
}
