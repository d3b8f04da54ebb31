// Stand-in for the Minecraft/Forge API (not part of StageBox): block model drawing entry point (inert).
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.ModelManager;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(ModelManager modelManager) {
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }
}
