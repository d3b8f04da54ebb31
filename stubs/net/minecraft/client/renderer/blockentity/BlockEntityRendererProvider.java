// Stand-in for the Minecraft/Forge API (not part of StageBox): factory of block-entity renderers.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final Font font;

        public Context(BlockRenderDispatcher blockRenderDispatcher, Font font) {
            this.font = font;
        }

        /** Stand-in convenience: a context over the current client. */
        public Context() {
            this(Minecraft.getInstance().getBlockRenderer(), Minecraft.getInstance().font);
        }

        public Font getFont() {
            return font;
        }
    }
}
