// Stand-in for the Minecraft/Forge API (not part of StageBox): collects (name, supplier) pairs and binds them on RegisterEvent.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private record Pending<T>(RegistryObject<T> object, Supplier<? extends T> supplier) {
    }

    private final ForgeRegistry<T> registry;
    private final String modid;
    private final List<Pending<T>> entries = new ArrayList<>();
    private final List<RegistryObject<T>> objects = new ArrayList<>();
    private boolean seenRegisterEvent;

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>((ForgeRegistry<T>) registry, modid);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistry.forKey(key), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        // Forge throws on a repeated name, but this stub does not check. Both entries stay
        // pending, and when they are bound, the later supplier's value replaces the earlier one in
        // the registry.
        RegistryObject<I> object = new RegistryObject<>(ResourceLocation.fromNamespaceAndPath(modid, name));
        entries.add(new Pending<>((RegistryObject<T>) (RegistryObject<?>) object, supplier));
        objects.add((RegistryObject<T>) (RegistryObject<?>) object);
        return object;
    }

    /** Adds this register's listener to the mod bus; the entries bind when RegisterEvent fires for its registry. */
    public void register(IEventBus bus) {
        bus.addListener(this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) {
            return;
        }
        seenRegisterEvent = true;
        for (Pending<T> pending : entries) {
            T value = pending.supplier().get();
            if (value == null) {
                throw new NullPointerException("Supplier for " + pending.object().getId() + " returned null");
            }
            registry.register(pending.object().getId(), value);
            pending.object().bind(value);
        }
    }

    public Collection<RegistryObject<T>> getEntries() {
        return Collections.unmodifiableList(objects);
    }
}
