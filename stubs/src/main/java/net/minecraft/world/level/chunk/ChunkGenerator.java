// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator: a flat generator, the same stack of
// layers in every column.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final int bottomY;
    private final List<BlockState> layers = new ArrayList<>();

    /** A generator whose first layer sits at {@code bottomY}; everything outside the layers is air. */
    public ChunkGenerator(int bottomY) {
        this.bottomY = bottomY;
    }

    /** Adds {@code count} layers of {@code state} on top of the stack. */
    public ChunkGenerator layer(BlockState state, int count) {
        for (int i = 0; i < count; i++) layers.add(state);
        return this;
    }

    /** The generated block at height y (any column). */
    public BlockState getBaseState(int y) {
        int i = y - bottomY;
        return i >= 0 && i < layers.size() ? layers.get(i) : Blocks.AIR.defaultBlockState();
    }

    /** The y of the top generated layer (the ground surface). */
    public int getSurfaceY() {
        return bottomY + layers.size() - 1;
    }

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getSurfaceY() + 1;
    }
}
