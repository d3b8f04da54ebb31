// Stand-in for the Minecraft/Forge API (not part of StageBox): random number source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * This seeds from a new java.util.Random, whereas the real create() takes its seed from the
     * game's unique-seed generator.
     */
    static RandomSource create() {
        return new JavaRandomSource(new Random().nextLong());
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** The java.util.Random-based implementation. */
    final class JavaRandomSource implements RandomSource {
        private final Random random;

        public JavaRandomSource(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
