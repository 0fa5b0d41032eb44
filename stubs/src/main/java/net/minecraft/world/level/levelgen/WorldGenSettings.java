// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldGenSettings: the saved world-generation settings.
// seed() is a mixin target (FixedSeedMixin) and asks the options.
package net.minecraft.world.level.levelgen;

public class WorldGenSettings {
    private final WorldOptions options;

    public WorldGenSettings(WorldOptions options) {
        this.options = options;
    }

    public long seed() {
        return options.seed();
    }
}
