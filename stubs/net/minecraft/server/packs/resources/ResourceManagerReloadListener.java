// Stand-in for the Minecraft/Forge API (not part of StageBox): a reload listener that reloads in one step from a ResourceManager.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);

    @Override
    default void reloadNow(ResourceManager resourceManager) {
        onResourceManagerReload(resourceManager);
    }
}
