// Stand-in for the Minecraft/Forge API (not part of StageBox): named vertex layout, a marker only.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]";
    }

    public enum Mode {
        LINES,
        QUADS
    }
}
