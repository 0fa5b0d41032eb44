// Stand-in for Minecraft's net.minecraft.util.RandomSource: a java.util.Random behind the game's interface.
package net.minecraft.util;

import java.util.Random;

/**
 * This stub has only these five draws, while Minecraft's RandomSource also offers seeding, forking
 * and Gaussian draws.
 */
public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    static RandomSource create(long seed) {
        return new Simple(new Random(seed));
    }

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    /** The one implementation: every call goes to the wrapped java.util.Random. */
    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
    }
}
