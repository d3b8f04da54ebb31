// Stand-in for the Minecraft/Forge API (not part of StageBox): 16x16x16 section coordinates and their packing.
package net.minecraft.core;

public class SectionPos {
    private static final int BITS_X = 22;
    private static final int BITS_Z = 22;
    private static final int BITS_Y = 20;
    private static final long MASK_X = (1L << BITS_X) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final long MASK_Z = (1L << BITS_Z) - 1L;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_Z;

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static long asLong(int x, int y, int z) {
        return ((x & MASK_X) << SHIFT_X) | ((z & MASK_Z) << SHIFT_Z) | (y & MASK_Y);
    }

    public static long asLong(BlockPos pos) {
        return asLong(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }
}
