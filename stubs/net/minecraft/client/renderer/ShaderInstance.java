// Stand-in for the Minecraft/Forge API (not part of StageBox): a named shader program marker.
package net.minecraft.client.renderer;

public class ShaderInstance {
    public ShaderInstance(String name) {
    }
}
