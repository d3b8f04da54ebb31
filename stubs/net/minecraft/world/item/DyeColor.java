// Stand-in for the Minecraft/Forge API (not part of StageBox): the 16 dye colours, in vanilla order, with ids and colours.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE(0, "white", 0xF9FFFE, 0xF0F0F0),
    ORANGE(1, "orange", 0xF9801D, 0xEB8844),
    MAGENTA(2, "magenta", 0xC74EBD, 0xC354CD),
    LIGHT_BLUE(3, "light_blue", 0x3AB3DA, 0x6689D3),
    YELLOW(4, "yellow", 0xFED83D, 0xDECF2A),
    LIME(5, "lime", 0x80C71F, 0x41CD34),
    PINK(6, "pink", 0xF38BAA, 0xD88198),
    GRAY(7, "gray", 0x474F52, 0x434343),
    LIGHT_GRAY(8, "light_gray", 0x9D9D97, 0xABABAB),
    CYAN(9, "cyan", 0x169C9C, 0x287697),
    PURPLE(10, "purple", 0x8932B8, 0x7B2FBE),
    BLUE(11, "blue", 0x3C44AA, 0x253192),
    BROWN(12, "brown", 0x835432, 0x51301A),
    GREEN(13, "green", 0x5E7C16, 0x3B511A),
    RED(14, "red", 0xB02E26, 0xB3312C),
    BLACK(15, "black", 0x1D1D21, 0x1E1B1B);

    private final int id;
    private final String name;
    private final int textureDiffuseColor;
    private final int fireworkColor;

    DyeColor(int id, String name, int textureRgb, int fireworkColor) {
        this.id = id;
        this.name = name;
        this.textureDiffuseColor = 0xFF000000 | textureRgb;
        this.fireworkColor = fireworkColor;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSerializedName() {
        return name;
    }

    // Opaque ARGB colour used to tint textures.
    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    public int getFireworkColor() {
        return fireworkColor;
    }

    public static DyeColor byId(int id) {
        DyeColor[] values = values();
        return id >= 0 && id < values.length ? values[id] : WHITE;
    }

    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor color : values()) {
            if (color.name.equals(name)) {
                return color;
            }
        }
        return fallback;
    }

    @Override
    public String toString() {
        return name;
    }
}
