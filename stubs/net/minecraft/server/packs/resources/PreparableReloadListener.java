// Stand-in for the Minecraft/Forge API (not part of StageBox): something reloaded with the resources; the host runs reloadNow.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    // Stand-in for the asynchronous vanilla reload: runs the whole reload on the calling thread.
    default void reloadNow(ResourceManager resourceManager) {
    }
}
