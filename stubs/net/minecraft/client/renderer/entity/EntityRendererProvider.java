// Stand-in for the Minecraft/Forge API (not part of StageBox): factory of entity renderers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        public Font getFont() {
            return Minecraft.getInstance().font;
        }
    }
}
