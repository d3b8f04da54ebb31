// Stand-in for the Minecraft/Forge API (not part of StageBox): 16x16x16 section coordinates and their packing.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private static final int BITS_X = 22;
    private static final int BITS_Z = 22;
    private static final int BITS_Y = 20;
    private static final long MASK_X = (1L << BITS_X) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final long MASK_Z = (1L << BITS_Z) - 1L;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_Z;

    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()),
                blockToSectionCoord(pos.getZ()));
    }

    public static SectionPos of(long packed) {
        return new SectionPos(x(packed), y(packed), z(packed));
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int blockToSectionCoord(double block) {
        return (int) Math.floor(block) >> 4;
    }

    public static int sectionRelative(int block) {
        return block & 15;
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }

    public static int sectionToBlockCoord(int section, int offset) {
        return (section << 4) + offset;
    }

    public static long asLong(int x, int y, int z) {
        return ((x & MASK_X) << SHIFT_X) | ((z & MASK_Z) << SHIFT_Z) | (y & MASK_Y);
    }

    public static long asLong(BlockPos pos) {
        return asLong(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static long blockToSection(long packedBlockPos) {
        return asLong(blockToSectionCoord(BlockPos.unpackX(packedBlockPos)), blockToSectionCoord(BlockPos.unpackY(packedBlockPos)),
                blockToSectionCoord(BlockPos.unpackZ(packedBlockPos)));
    }

    public static int x(long packed) {
        return (int) (packed << (64 - SHIFT_X - BITS_X) >> (64 - BITS_X));
    }

    public static int y(long packed) {
        return (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
    }

    public static int z(long packed) {
        return (int) (packed << (64 - SHIFT_Z - BITS_Z) >> (64 - BITS_Z));
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    public int minBlockX() {
        return sectionToBlockCoord(getX());
    }

    public int minBlockY() {
        return sectionToBlockCoord(getY());
    }

    public int minBlockZ() {
        return sectionToBlockCoord(getZ());
    }

    public BlockPos origin() {
        return new BlockPos(minBlockX(), minBlockY(), minBlockZ());
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }
}
