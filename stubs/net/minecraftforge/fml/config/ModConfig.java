// Stand-in for the Minecraft/Forge API (not part of StageBox): a registered mod config (type + spec).
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }

    private final Type type;
    private final IConfigSpec<?> spec;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }
}
