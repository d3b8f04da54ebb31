// Stand-in for the Minecraft/Forge API (not part of StageBox): a level's SavedData by name; saveAll/unloadAll give a save-and-reload round trip.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    // "On disk": tags written by saveAll, read back when a name is asked for and not in the cache.
    private final Map<String, CompoundTag> stored = new HashMap<>();
    @Nullable
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(@Nullable HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) {
            return data;
        }
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @Nullable
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && stored.containsKey(name)) {
            data = factory.deserializer().apply(stored.get(name).copy(), registries);
            cache.put(name, data);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) data;
        return typed;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    // Writes every cached entry (dirty or not) to the stored tags and clears the dirty flags.
    public Map<String, CompoundTag> saveAll() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            stored.put(entry.getKey(), entry.getValue().save(new CompoundTag(), registries));
            entry.getValue().setDirty(false);
        }
        return Map.copyOf(stored);
    }

    // Forgets the live instances; the next get/computeIfAbsent reads the stored tag through the factory.
    public void unloadAll() {
        cache.clear();
    }
}
