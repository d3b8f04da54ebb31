// Stand-in for the Minecraft/Forge API (not part of StageBox): a reload listener in two steps, prepare (read) then apply.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Both steps run on the caller's thread with an inactive profiler. The game prepares off its main
 * thread.
 */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public void reloadNow(ResourceManager resourceManager) {
        T prepared = prepare(resourceManager, ProfilerFiller.INACTIVE);
        apply(prepared, resourceManager, ProfilerFiller.INACTIVE);
    }
}
