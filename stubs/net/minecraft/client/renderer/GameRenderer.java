// Stand-in for the Minecraft/Forge API (not part of StageBox): owns the main camera and render distance.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private static final ShaderInstance LINES = new ShaderInstance("rendertype_lines");
    private static final ShaderInstance ENTITY_TRANSLUCENT = new ShaderInstance("rendertype_entity_translucent");

    private final Camera mainCamera = new Camera();
    /** Host-settable render distance in blocks. */
    public float renderDistance = 192.0F;

    public Camera getMainCamera() {
        return mainCamera;
    }

    public float getRenderDistance() {
        return renderDistance;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public static ShaderInstance getPositionTexShader() {
        return POSITION_TEX;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR;
    }

    public static ShaderInstance getRendertypeLinesShader() {
        return LINES;
    }

    public static ShaderInstance getRendertypeEntityTranslucentShader() {
        return ENTITY_TRANSLUCENT;
    }
}
