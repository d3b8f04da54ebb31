// Stand-in for the Minecraft/Forge API (not part of StageBox): a block's colour on maps (stored, unused).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor COLOR_CYAN = new MapColor(23, 0x4C7F99);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);

    private MapColor(int id, int col) {
    }
}
