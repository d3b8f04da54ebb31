// Stand-in for the Minecraft/Forge API (not part of StageBox): a named shader program marker.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
