package dev.teldenex.memoryleak.meta;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Procedural, code-only ruined houses, handed over as a {@link CrossSaveImport.Fragment}. If the layout can't be
 * produced the method returns {@code null}.
 *
 * <p>Houses are decayed shells — wall stumps, sparse floors, a broken gabled roof, a doorway gap, plus scattered
 * cobweb / rubble / moss dressing — in a randomly picked wood or stone palette.</p>
 */
public final class RuinedHouses {
    private RuinedHouses() {}

    private static final class Palette {
        final Block wall, wallMossy, wallCracked, beam, floor, stairs, slab;
        Palette(Block wall, Block wallMossy, Block wallCracked, Block beam, Block floor, Block stairs, Block slab) {
            this.wall = wall; this.wallMossy = wallMossy; this.wallCracked = wallCracked;
            this.beam = beam; this.floor = floor; this.stairs = stairs; this.slab = slab;
        }
    }

    /** Random theming: oak/cobble, stone brick, or dark oak. */
    private static Palette palette(Random rng) {
        return switch (rng.nextInt(3)) {
            case 0 -> new Palette(Blocks.OAK_PLANKS, Blocks.MOSSY_COBBLESTONE, Blocks.COBBLESTONE,
                Blocks.OAK_LOG, Blocks.SPRUCE_PLANKS, Blocks.OAK_STAIRS, Blocks.OAK_SLAB);
            case 1 -> new Palette(Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS,
                Blocks.SPRUCE_LOG, Blocks.SPRUCE_PLANKS, Blocks.STONE_BRICK_STAIRS, Blocks.STONE_BRICK_SLAB);
            default -> new Palette(Blocks.DARK_OAK_PLANKS, Blocks.MOSSY_COBBLESTONE, Blocks.COBBLESTONE,
                Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_PLANKS, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB);
        };
    }

    /** Build one ruined house fragment. Total — returns {@code null} on any failure so the pass can skip it. */
    public static CrossSaveImport.Fragment build(Random rng) {
        try {
            Palette pal = palette(rng);
            boolean large = rng.nextBoolean(); // ~half the houses get a second story
            int w = large ? 11 + rng.nextInt(3) : 7 + rng.nextInt(2); // 11..13 or 7..8 wide
            int d = large ? 9 + rng.nextInt(3) : 7 + rng.nextInt(2);  // 9..11 or 7..8 deep
            int stories = large ? 2 : 1;
            int storyH = 4; // floor-to-floor spacing
            return assemble(rng, pal, w, d, stories, storyH);
        } catch (Throwable t) {
            return null; // never crash worldgen
        }
    }

    private static CrossSaveImport.Fragment assemble(Random rng, Palette pal, int w, int d, int stories, int storyH) {
        CrossSaveImport.Fragment f = new CrossSaveImport.Fragment();
        int height = stories * storyH; // y range where walls rise (floor at 0, roof cap above)
        // ground floor + upper floors (gaps decay holes in the upper deck)
        floorLayer(f, rng, pal, w, d, 0, false);
        for (int s = 1; s < stories; s++) floorLayer(f, rng, pal, w, d, s * storyH, true);
        walls(f, rng, pal, w, d, height, storyH);
        // broken gabled roof capping the top story, open to the sky in patches
        int roofTop = roof(f, rng, pal, w, d, height);
        dress(f, rng, pal, w, d, height);
        // bounding box
        f.sizeX = w;
        f.sizeZ = d;
        f.sizeY = roofTop + 1;
        return f.isEmpty() ? null : f;
    }

    /** Floor patch at y (slivers, not a full pour). Upper floors are more holed. */
    private static void floorLayer(CrossSaveImport.Fragment f, Random rng, Palette pal, int w, int d, int y, boolean upper) {
        double hole = upper ? 0.30 : 0.10; // chance any given floor square is missing
        for (int x = 0; x < w; x++) for (int z = 0; z < d; z++) {
            if (rng.nextDouble() < hole) continue; // collapsed through
            Block fb = pal.floor;
            double r = rng.nextDouble();
            if (r < 0.18) fb = pal.wallMossy;        // damp patches
            else if (r < 0.26) fb = Blocks.GRAVEL;   // rubble
            set(f, x, y, z, fb.defaultBlockState());
        }
    }

    /** Walls climb from y=1. Corner posts, a doorway gap on the z=0 face, sparse window panes, cracked/mossy mix. */
    private static void walls(CrossSaveImport.Fragment f, Random rng, Palette pal, int w, int d, int height, int storyH) {
        int door = w / 2; // doorway column on the z=0 wall
        for (int y = 1; y <= height; y++) {
            // walls thin out as they rise; the top course is the most ragged
            boolean ragged = (y == height);
            double missing = 0.05 + (y - 1) * 0.03 + (ragged ? 0.15 : 0.0);
            for (int x = 0; x < w; x++) for (int z = 0; z < d; z++) {
                boolean wallSpot = (x == 0 || x == w - 1 || z == 0 || z == d - 1);
                if (!wallSpot) continue;
                boolean corner = (x == 0 || x == w - 1) && (z == 0 || z == d - 1);
                boolean doorway = (z == 0) && (x == door) && (y <= 2); // jamb for 2 blocks
                if (doorway) continue; // the passable way in — never decayed
                if (corner) { // corner posts surviving longest
                    if (ragged && rng.nextDouble() <= 0.30) continue;
                    set(f, x, y, z, pal.beam.defaultBlockState());
                    continue;
                }
                if (rng.nextDouble() < missing) continue; // a stump gap
                // sparse glass-pane windows in the upper two courses of each story
                boolean slitBand = (y % storyH == 2) || (y % storyH == 3);
                if (slitBand && ((x + z) % 2 == 0)) {
                    if (rng.nextDouble() < 0.5) set(f, x, y, z, Blocks.GLASS_PANE.defaultBlockState());
                    continue;
                }
                set(f, x, y, z, wallBlock(rng, pal));
            }
        }
    }

    private static BlockState wallBlock(Random rng, Palette pal) {
        double r = rng.nextDouble();
        if (r < 0.22) return pal.wallMossy.defaultBlockState();
        if (r < 0.37) return pal.wallCracked.defaultBlockState();
        return pal.wall.defaultBlockState();
    }

    /** A broken gable: stepped stairs climbing toward the ridge, with holes so the sky shows through. */
    private static int roof(CrossSaveImport.Fragment f, Random rng, Palette pal, int w, int d, int height) {
        BlockState up = facing(pal.stairs, Direction.SOUTH);  // slope on the low-z side
        BlockState down = facing(pal.stairs, Direction.NORTH); // slope on the high-z side
        int steps = (d + 1) / 2;
        int top = height;
        for (int i = 0; i < steps; i++) {
            int y = height + 1 + i;
            top = y;
            int zA = i, zB = d - 1 - i; // rows converging on the ridge at the middle of z
            for (int x = 0; x < w; x++) {
                // each stair may be a hole in the roof — open to the stars
                if (rng.nextDouble() >= 0.12) set(f, x, y, zA, up);
                if (zB != zA && rng.nextDouble() >= 0.12) set(f, x, y, zB, down);
            }
            // ridge cap when the two courses meet
            if (zA >= zB) {
                for (int x = 0; x < w; x++) if (rng.nextDouble() >= 0.18) set(f, x, y, zA, pal.slab.defaultBlockState());
            }
        }
        return top;
    }

    /** Cobweb, wall rubble and a fence post — the "someone vanished here" signature. */
    private static void dress(CrossSaveImport.Fragment f, Random rng, Palette pal, int w, int d, int height) {
        // cobwebs strung inside the walls
        int webs = 4 + rng.nextInt(6);
        for (int i = 0; i < webs; i++) {
            int x = 1 + rng.nextInt(Math.max(1, w - 2));
            int z = 1 + rng.nextInt(Math.max(1, d - 2));
            int y = 1 + rng.nextInt(Math.max(1, height)); // anywhere from the floor up into the rafters
            set(f, x, y, z, Blocks.COBWEB.defaultBlockState());
        }
        // rubble piles
        int piles = 3 + rng.nextInt(4);
        for (int i = 0; i < piles; i++) {
            int x = rng.nextInt(w), z = rng.nextInt(d);
            Block rb = rng.nextBoolean() ? pal.wallCracked : Blocks.COBBLESTONE;
            set(f, x, 1, z, rb.defaultBlockState()); // sitting on the floor
            if (rng.nextBoolean()) set(f, x, 2, z, pal.wallMossy.defaultBlockState()); // a short column
        }
        // a lone fence post in one corner
        if (w > 3) set(f, 0, 1, d - 1, Blocks.OAK_FENCE.defaultBlockState());
    }

    /** Set a stair block's facing defensively (layout never depends on getting this right). */
    private static BlockState facing(Block stairs, Direction dir) {
        try {
            return stairs.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, dir);
        } catch (Throwable t) {
            return stairs.defaultBlockState();
        }
    }

    private static void set(CrossSaveImport.Fragment f, int x, int y, int z, BlockState s) {
        if (s == null) return;
        f.offsets.add(new BlockPos(x, y, z));
        f.states.add(s);
    }
}
