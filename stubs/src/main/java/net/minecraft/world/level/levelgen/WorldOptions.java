// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldOptions: a world's generation options (its seed).
// seed() is a mixin target (FixedSeedOptionsMixin): every read of the seed must go through it.
package net.minecraft.world.level.levelgen;

public class WorldOptions {
    private final long seed;

    public WorldOptions(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }
}
