// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: the kinds of "highest block" a level can report.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private Heightmap() {
    }

    /** Each type says which blocks count; a level's getHeight(type,x,z) is one above the highest block that counts. */
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || s.liquid()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || s.liquid()) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
