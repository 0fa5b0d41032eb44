/*
 * Builds small randomised ruin layouts entirely in memory, as lists of relative block positions
 * and states plus markers for signs, chests and spawns. A caller picks a kind, by id or by
 * weighted roll, and calls its build method with a Random. The generator then fills a fresh Draft
 * through shared helpers for floors, walls, roofs and clutter. Every random decision comes from
 * that one Random, so the same seed and the same call order give the same layout. Blocks are only
 * appended, never removed, so a position set twice appears twice in the lists.
 */
package dev.teldenex.memoryleak.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Local structure blueprint generator. No templates, no external files.
 *
 * Each {@link Kind} builds a small {@link Blueprint} of offsets from a
 * {@link Random}. Blueprints are bottom-up: {@code y==0} is the
 * ground/floor level.
 *
 * Generators use randomised materials, random gaps and mossy/cracked stone
 * so the structures look weathered rather than box-like.
 */
public final class LeakStructures {
    private LeakStructures() {}

    /* ================= Kind registry ================= */

    @FunctionalInterface
    private interface Builder { Blueprint build(Random r); }

    /**
     * Registry entry pairing a lookup id with its generator and a selection weight; instances
     * exist only inside KINDS.
     */
    public static final class Kind {
        public final String id;
        private final Builder builder;
        /** Selection weight in {@link #pickAny} (higher = more frequent). */
        public final int weight;
        /**
         * Kinds built without an explicit weight get 10, the baseline the lower weights below are
         * measured against.
         */
        Kind(String id, Builder builder) { this(id, builder, 10); }
        Kind(String id, Builder builder, int weight) {
            this.id = id;
            this.builder = builder;
            // Clamping to at least 1 keeps every kind selectable and the weight total in pickAny
            // positive.
            this.weight = Math.max(1, weight);
        }
        /**
         * Returns null when the generator throws and also when it produced no blocks (see
         * Draft.done), so callers must handle null in both cases.
         */
        public Blueprint build(Random r) {
            try { return builder.build(r); } catch (Throwable t) { return null; }
        }
    }

    /**
     * Weights sum to 96 here: seven kinds at 10, then monolith 8, debris 9 and boulders 9.
     */
    public static final Kind[] KINDS = new Kind[]{
        new Kind("forest_house",   LeakStructures::forestHouse),
        new Kind("abandoned_farm", LeakStructures::abandonedFarm),
        new Kind("watchtower",     LeakStructures::watchtower),
        new Kind("miner_shack",    LeakStructures::minerShack),
        new Kind("lake_house",     LeakStructures::lakeHouse),
        new Kind("cellar",         LeakStructures::cellar),
        new Kind("village",        LeakStructures::village),
        new Kind("monolith",       LeakStructures::monolith, 8),
        new Kind("debris",         LeakStructures::debris, 9),
        new Kind("boulders",       LeakStructures::boulders, 9),
    };

    /**
     * Matches ids case-insensitively and returns the first match in array order; null input or an
     * unknown id gives null.
     */
    public static Kind byId(String id) {
        if (id == null) return null;
        for (Kind k : KINDS) if (k.id.equalsIgnoreCase(id)) return k;
        return null;
    }

    /**
     * Weighted random pick. {@code monolith}, {@code debris} and
     * {@code boulders} have lower weights than the other kinds.
     */
    public static Kind pickAny(Random r) {
        // The total is recomputed on each call, so weights need no cached sum.
        int total = 0;
        for (Kind k : KINDS) total += k.weight;
        // The roll is uniform in [0, total); Math.max guards nextInt, which throws on a bound of
        // zero or less.
        int roll = r.nextInt(Math.max(1, total));
        for (Kind k : KINDS) {
            roll -= k.weight;
            // Walks cumulative weights: with total 96 and a roll of 75, the seven weight-10 kinds
            // bring it to 5, and monolith's 8 takes it to -3, so monolith is chosen.
            if (roll < 0) return k;
        }
        // Fallback after the loop, returning the last kind in the array.
        return KINDS[KINDS.length - 1];
    }

    /**
     * Joins the ids with ", " in KINDS order, with no trailing separator.
     */
    public static String idList() {
        StringBuilder sb = new StringBuilder();
        for (Kind k : KINDS) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(k.id);
        }
        return sb.toString();
    }

    /* ================= Blueprint data ================= */

    public static final class Sign {
        public final int x, y, z;
        /**
         * In signs made by signLore this is a fixed-size Arrays.asList view of a shared LORE row,
         * so it cannot grow or shrink, and writing an element would change that row for every sign
         * built from it.
         */
        public final List<String> lines;
        Sign(int x, int y, int z, List<String> lines) {
            this.x = x; this.y = y; this.z = z; this.lines = lines;
        }
    }

    public static final class Chest {
        public final int x, y, z;
        public final boolean loot;
        /** Special fill tag, e.g. "altar_book"; null otherwise. */
        public final String special;
        Chest(int x, int y, int z, boolean loot) { this(x, y, z, loot, null); }
        Chest(int x, int y, int z, boolean loot, String special) {
            this.x = x; this.y = y; this.z = z; this.loot = loot;
            this.special = special;
        }
    }

    public static final class Spawn {
        public final int x, y, z;
        /** "ghost" or "minecart". */
        public final String type;
        Spawn(int x, int y, int z, String type) {
            this.x = x; this.y = y; this.z = z; this.type = type;
        }
    }

    public static final class Blueprint {
        /**
         * Parallel to states: index i of offsets is placed with index i of states, and Draft.set
         * always appends to both together.
         */
        public final List<BlockPos> offsets = new ArrayList<>();
        public final List<BlockState> states = new ArrayList<>();
        /**
         * Bounding box used for sizing; generators pass these explicitly to Draft.done, which
         * floors each at 1, rather than deriving them from the offsets.
         */
        public int sizeX = 1, sizeY = 1, sizeZ = 1;
        /** Vertical anchor offset (negative for the buried cellar). */
        public int anchorY = 0;
        /** True for buried structures such as the cellar. */
        public boolean carveAir = false;
        public final List<Sign> signs = new ArrayList<>();
        public final List<Chest> chests = new ArrayList<>();
        public final List<Spawn> spawns = new ArrayList<>();
        /**
         * Only offsets are checked, so a blueprint with signs, chests or spawns but no blocks
         * still counts as empty.
         */
        public boolean isEmpty() { return offsets.isEmpty(); }
    }

    /* ================= Builder helpers ================= */

    private static final String[][] LORE = {
        {"THEY CAME", "AT NIGHT"},
        {"DO NOT BUILD", "ON THIS PLACE"},
        {"WE REMEMBER"},
        {"GET OUT"},
        {"YOU ARE NOT ALONE"},
        {"DO NOT DIG"},
    };

    /**
     * Mutable builder shared by all generator helpers for one build call; it owns the Blueprint
     * and the Random every helper draws from.
     */
    private static final class Draft {
        final Blueprint bp = new Blueprint();
        final Random r;
        /**
         * Block laid under props placed at y >= 1 so they have support; each generator sets it to
         * match its own floor.
         */
        Block floorMat = Blocks.OAK_PLANKS;
        Draft(Random r) { this.r = r; }

        /**
         * A null block is ignored rather than recorded, which keeps offsets and states the same
         * length.
         */
        void set(int x, int y, int z, Block b) {
            if (b == null) return;
            bp.offsets.add(new BlockPos(x, y, z));
            bp.states.add(b.defaultBlockState());
        }

        /**
         * Same null rule as the Block overload, for states that already carry properties such as
         * facing or open.
         */
        void set(int x, int y, int z, BlockState s) {
            if (s == null) return;
            bp.offsets.add(new BlockPos(x, y, z));
            bp.states.add(s);
        }

        /**
         * Air is recorded as a real entry, so carved-out cells count toward the block lists and
         * are not treated as gaps.
         */
        void air(int x, int y, int z) {
            set(x, y, z, Blocks.AIR.defaultBlockState());
        }

        /** Place {@code b} only with probability {@code chance} (natural gaps). */
        void maybe(double chance, int x, int y, int z, Block b) {
            // Each call consumes one nextDouble whether or not it places, so it shifts every later
            // random draw.
            if (r.nextDouble() < chance) set(x, y, z, b);
        }

        void signLore(int x, int y, int z) {
            // Laying floorMat under the sign also fills any hole floor() may have left at that
            // spot; at y = 0 nothing is added below.
            if (y >= 1) set(x, y - 1, z, floorMat);
            set(x, y, z, Blocks.OAK_SIGN);
            // Picks one LORE row uniformly; the sign keeps one or two lines depending on the row.
            String[] l = LORE[r.nextInt(LORE.length)];
            bp.signs.add(new Sign(x, y, z, Arrays.asList(l)));
        }

        void chest(int x, int y, int z, boolean loot) {
            // The floor block under the chest is appended after any existing floor entry at that
            // cell, giving a second entry there.
            if (y >= 1) set(x, y - 1, z, floorMat);
            set(x, y, z, Blocks.CHEST);
            bp.chests.add(new Chest(x, y, z, loot));
        }

        /** Loot chest tagged with the "altar_book" special fill. */
        void bookChest(int x, int y, int z) {
            if (y >= 1) set(x, y - 1, z, floorMat);
            set(x, y, z, Blocks.CHEST);
            // Unlike chest(), the loot flag is always true and the special tag is fixed.
            bp.chests.add(new Chest(x, y, z, true, "altar_book"));
        }

        void ghost(int x, int y, int z) {
            // Records only a spawn marker; no block is placed and no floor is added beneath it.
            bp.spawns.add(new Spawn(x, y, z, "ghost"));
        }

        void minecart(int x, int y, int z) {
            // The rail is a real block, while the minecart itself is only a spawn marker at the
            // same cell.
            if (y >= 1) set(x, y - 1, z, floorMat);
            set(x, y, z, Blocks.RAIL);
            // queued as a pending spawn on the rail
            bp.spawns.add(new Spawn(x, y, z, "minecart"));
        }

        /** Place an unlit campfire (plain campfire as fallback). */
        void campfireOut(int x, int y, int z) {
            if (y >= 1) set(x, y - 1, z, floorMat);
            // If the LIT property cannot be set, the catch falls back to the campfire's default
            // state.
            try {
                set(x, y, z, Blocks.CAMPFIRE.defaultBlockState().setValue(BlockStateProperties.LIT, false));
            } catch (Throwable t) {
                set(x, y, z, Blocks.CAMPFIRE);
            }
        }

        /** A foot+head bed pair (red wool fallback) facing {@code dir}. */
        void bed(int x, int y, int z, Direction dir) {
            try {
                BlockState foot = Blocks.RED_BED.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, dir)
                    .setValue(BlockStateProperties.BED_PART, BedPart.FOOT);
                BlockState head = Blocks.RED_BED.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, dir)
                    .setValue(BlockStateProperties.BED_PART, BedPart.HEAD);
                // The head goes one step along dir from the foot: for NORTH (z step -1), a foot at
                // (1,1,5) puts the head at (1,1,4).
                int hx = x + dir.getStepX(), hz = z + dir.getStepZ();
                // Both bed cells get floor support, since the head may sit over a hole in the
                // floor.
                if (y >= 1) {
                    set(x, y - 1, z, floorMat);
                    set(hx, y - 1, hz, floorMat);
                }
                set(x, y, z, foot);
                set(hx, y, hz, head);
            } catch (Throwable t) {
                set(x, y, z, Blocks.RED_WOOL);
            }
        }

        /**
         * The sizes are recorded even when no block was placed, but then null is returned instead
         * of the blueprint.
         */
        Blueprint done(int w, int h, int d) {
            bp.sizeX = Math.max(1, w);
            bp.sizeY = Math.max(1, h);
            bp.sizeZ = Math.max(1, d);
            // Returning null here is the signal, passed up through Kind.build, that the roll
            // produced nothing.
            return bp.isEmpty() ? null : bp;
        }
    }

    /* --- randomised materials --- */

    private static Block weather(Random r, Block base, Block mossy, Block cracked) {
        // Splits one roll into 20% mossy (v < 0.20), 13% cracked (0.20 to 0.33) and 67% base.
        double v = r.nextDouble();
        if (v < 0.20) return mossy;
        if (v < 0.33) return cracked;
        return base;
    }

    /**
     * Each of the three blocks is returned with equal probability.
     */
    private static Block pick(Random r, Block a, Block b, Block c) {
        int i = r.nextInt(3);
        return i == 0 ? a : (i == 1 ? b : c);
    }

    /** Weathered variant of cobblestone or stone brick walls; other blocks unchanged. */
    private static Block weatheredWall(Random r, Block wall) {
        // For cobblestone the cracked slot is cobblestone itself, so it comes out 80% plain and
        // 20% mossy.
        if (wall == Blocks.COBBLESTONE) {
            return weather(r, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.COBBLESTONE);
        }
        if (wall == Blocks.STONE_BRICKS) {
            return weather(r, Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS);
        }
        return wall;
    }

    private static BlockState facing(Block stairs, Direction dir) {
        // Falls back to the default state when the block has no horizontal facing property.
        try {
            return stairs.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, dir);
        } catch (Throwable t) {
            return stairs.defaultBlockState();
        }
    }

    /* ================= Composable generators ================= */

    private static void floor(Draft b, Random r, int w, int d, Block main, double holeChance) {
        for (int x = 0; x < w; x++) {
            for (int z = 0; z < d; z++) {
                // A hole consumes one roll and skips the second, so the number of draws per cell
                // varies with the outcome.
                if (r.nextDouble() < holeChance) continue;
                b.set(x, 0, z, r.nextDouble() < 0.18 ? Blocks.MOSSY_COBBLESTONE : main);
            }
        }
    }

    /**
     * Broken four-wall shell with corner posts and a doorway. Cells are dropped
     * with a chance that grows with height, so the silhouette is irregular.
     * {@code gapBase} is the base dropout chance.
     */
    private static void walls(Draft b, Random r, int w, int d, int h, Block wall, Block corner,
                              double gapBase, boolean windows, boolean roofless) {
        // The door column is the middle x on the z = 0 side: w = 7 gives x = 3 and w = 6 gives x =
        // 3.
        int doorX = w / 2;
        for (int y = 1; y <= h; y++) {
            for (int x = 0; x < w; x++) {
                for (int z = 0; z < d; z++) {
                    boolean perim = x == 0 || x == w - 1 || z == 0 || z == d - 1;
                    if (!perim) continue;
                    // The doorway is always open for y 1 and 2; cells above it still go through
                    // the dropout roll.
                    if (z == 0 && x == doorX && y <= 2) continue; // doorway opening

                    // dropout climbs with height + a little RANDOM roll
                    double gap = gapBase + 0.03 * y;
                    // Example with gapBase 0.05 and h = 4: y = 1 drops 8% of cells, and y = 4
                    // drops 0.05 + 0.12 + 0.15 = 32%; a roofless top adds another 20%.
                    if (y == h) gap += 0.15;
                    if (roofless && y == h) gap += 0.20;
                    if (r.nextDouble() < gap) continue;

                    // Corner columns always use the corner block and are never turned into
                    // windows.
                    boolean cor = (x == 0 || x == w - 1) && (z == 0 || z == d - 1);
                    if (cor) {
                        b.set(x, y, z, corner);
                    } else if (windows && y == 2 && ((x + z) % 2 == 0)) {
                        // window row: glass panes
                        if (r.nextDouble() < 0.5) {
                            b.set(x, y, z, Blocks.GLASS_PANE);
                        }
                    } else {
                        b.set(x, y, z, weatheredWall(r, wall));
                    }
                }
            }
        }
    }

    /**
     * Gable roof: rows of stairs stepping up from both z edges toward the
     * ridge, starting one block above {@code wallTop}; a slab row closes the
     * ridge where the slopes meet. RANDOM cell dropout.
     *
     * @return the topmost y used (for sizing).
     */
    private static int gableRoof(Draft b, Random r, int ox, int oz, int w, int d, int wallTop,
                                 Block stairs, Block slab) {
        // Stairs on the low-z slope face south and those on the high-z slope face north, so both
        // slopes face each other across the ridge.
        BlockState left = facing(stairs, Direction.SOUTH);
        BlockState right = facing(stairs, Direction.NORTH);
        // One row per slope step: d = 7 gives 4 steps (z pairs 0/6, 1/5, 2/4 and then 3 alone),
        // and d = 6 gives 3 steps (0/5, 1/4, 2/3).
        int steps = (d + 1) / 2;
        int y = wallTop;
        for (int i = 0; i < steps; i++) {
            // Each step rises one block, so the last row sits at wallTop + steps.
            y = wallTop + 1 + i;
            int zL = i;
            int zR = d - 1 - i;
            for (int x = 0; x < w; x++) {
                if (r.nextDouble() >= 0.12) b.set(ox + x, y, oz + zL, left);
                // For odd d the middle step has zL == zR, so only one stair row is placed there.
                if (zR != zL && r.nextDouble() >= 0.12) b.set(ox + x, y, oz + zR, right);
            }
            // close the ridge row(s) with slabs where the slopes meet
            if (zL >= zR) {
                // This only runs for odd depths, where the slopes meet in one row; the slab is
                // appended after the stair at the same cell, and even depths end with two stair
                // rows and no slab.
                for (int x = 0; x < w; x++) {
                    if (r.nextDouble() >= 0.18) b.set(ox + x, y, oz + zL, slab);
                }
            }
        }
        // For d = 7 and wallTop = 4 this returns 8, which callers turn into a height of 9 with top
        // + 1.
        return y;
    }

    private static void cobwebs(Draft b, Random r, int w, int d, int h, int min, int max) {
        // The count is uniform in [min, max]; the Math.max guards keep nextInt's bound positive if
        // max < min or the room is narrow.
        int n = min + r.nextInt(Math.max(1, max - min + 1));
        for (int i = 0; i < n; i++) {
            // Webs land within x 1..w-2, y 1..h and z 1..d-2, inside the outer ring, and can
            // repeat a cell or fall on a furnishing cell.
            b.set(1 + r.nextInt(Math.max(1, w - 2)), 1 + r.nextInt(Math.max(1, h)),
                    1 + r.nextInt(Math.max(1, d - 2)), Blocks.COBWEB);
        }
    }

    private static void rubble(Draft b, Random r, int w, int d, int count) {
        for (int i = 0; i < count; i++) {
            // Rubble can land anywhere in the footprint at y = 1, including wall and furniture
            // cells, and then adds a second entry there.
            b.set(r.nextInt(w), 1, r.nextInt(d),
                r.nextBoolean() ? Blocks.COBBLESTONE : Blocks.MOSSY_COBBLESTONE);
        }
    }

    /** Hollow 3x3 stone well with posts + slab roof + RANDOM gaps. */
    private static void wellAt(Draft b, Random r, int ox, int oz) {
        int s = 3;
        // The 3x3 base spans ox..ox+2 and oz..oz+2 at y = 0.
        for (int x = 0; x < s; x++) for (int z = 0; z < s; z++)
            b.set(ox + x, 0, oz + z, weather(r, Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS));
        for (int x = 0; x < s; x++) for (int z = 0; z < s; z++) {
            boolean perim = x == 0 || x == s - 1 || z == 0 || z == s - 1;
            // Only the eight rim cells get a y = 1 block, leaving the centre over the base open,
            // which is what makes the well hollow.
            if (perim) b.set(ox + x, 1, oz + z, r.nextBoolean() ? Blocks.COBBLESTONE : Blocks.MOSSY_COBBLESTONE);
        }
        int[][] c = {{0,0},{0,2},{2,0},{2,2}};
        // The fence posts stand on the four rim corners at y 2 to 4, and the slab roof at y = 5
        // rests on them, so the well is 6 blocks tall.
        for (int[] cc : c) for (int yy = 2; yy <= 4; yy++) b.set(ox + cc[0], yy, oz + cc[1], Blocks.OAK_FENCE);
        for (int x = 0; x < s; x++) for (int z = 0; z < s; z++)
            b.maybe(0.85, ox + x, 5, oz + z, Blocks.OAK_SLAB);
    }

    /* ================= Structure generators ================= */

    private static Blueprint forestHouse(Random r) {
        Draft b = new Draft(r);
        b.floorMat = Blocks.OAK_PLANKS;
        int w = 7, d = 7, h = 4;
        floor(b, r, w, d, Blocks.OAK_PLANKS, 0.05);
        walls(b, r, w, d, h, Blocks.OAK_PLANKS, Blocks.OAK_LOG, 0.05, true, false);
        // With d = 7 the roof returns top = 8, which sets the recorded height of 9.
        int top = gableRoof(b, r, 0, 0, w, d, h, Blocks.OAK_STAIRS, Blocks.OAK_SLAB);
        // furnishings
        b.set(1, 0, 1, b.floorMat); b.set(1, 1, 1, Blocks.FURNACE);
        b.set(2, 0, 1, b.floorMat); b.set(2, 1, 1, Blocks.CRAFTING_TABLE);
        cobwebs(b, r, w, d, h, 3, 6);
        // Placed facing north, the bed's head lands at (1,1,4), one row in from the back wall at z
        // = 6.
        b.bed(1, 1, d - 2, Direction.NORTH);
        b.campfireOut(w - 2, 1, d - 2);
        b.chest(w - 2, 1, 1, true);
        b.signLore(3, 1, 1);
        if (r.nextDouble() < 0.35) b.ghost(w - 2, 1, d - 2);
        // The ghost, when rolled, shares the campfire's cell at (w-2, 1, d-2).
        return b.done(w, top + 1, d);
    }

    private static Blueprint abandonedFarm(Random r) {
        Draft b = new Draft(r);
        b.floorMat = Blocks.DIRT;
        int w = 10, d = 10, h = 3;
        for (int x = 0; x < w; x++) for (int z = 0; z < d; z++) {
            // The plot floor has a 10% hole rate, and each tile is dirt, coarse dirt or grass with
            // equal odds.
            if (r.nextDouble() < 0.10) continue;
            b.set(x, 0, z, pick(r, Blocks.DIRT, Blocks.COARSE_DIRT, Blocks.GRASS_BLOCK));
        }
        // low roofless cobblestone walls around the plot
        walls(b, r, w, d, h, Blocks.COBBLESTONE, Blocks.OAK_LOG, 0.18, false, true);
        // collapsed fence line
        for (int x = 2; x <= 6; x++) { b.maybe(0.6, x, 1, 2, Blocks.OAK_FENCE); b.maybe(0.6, x, 1, 6, Blocks.OAK_FENCE); }
        // Together with the line above, this traces a 5x5 fence ring from 2 to 6 on both axes,
        // each post kept with 60% chance; the corners are rolled twice.
        for (int z = 2; z <= 6; z++) { b.maybe(0.6, 2, 1, z, Blocks.OAK_FENCE); b.maybe(0.6, 6, 1, z, Blocks.OAK_FENCE); }
        cobwebs(b, r, w, d, h, 4, 8);
        rubble(b, r, w, d, 6);
        b.chest(w - 2, 1, 1, true);
        b.campfireOut(w - 2, 1, d - 2);
        b.signLore(2, 1, 1);
        // There is no roof, so the height is the wall height plus the floor layer.
        return b.done(w, h + 1, d);
    }

    private static Blueprint watchtower(Random r) {
        Draft b = new Draft(r);
        b.floorMat = Blocks.STONE_BRICKS;
        int s = 5, h = 8;
        floor(b, r, s, s, Blocks.STONE_BRICKS, 0.05);
        // broken tower whose shell slopes down along +X, RANDOM dropout
        for (int x = 0; x < s; x++) for (int z = 0; z < s; z++) {
            boolean perim = x == 0 || x == s - 1 || z == 0 || z == s - 1;
            if (!perim) continue;
            // The column height falls with x: for s = 5 and h = 8 it is 8, 7, 6, 5 and 4 for x = 0
            // to 4 (for example x = 3 gives round(3.3) = 3, so 8 - 3).
            int colH = h - (int) Math.round((double) x / (s - 1) * h * 0.55);
            for (int y = 1; y <= colH; y++) {
                if (z == 0 && x == 2 && y <= 2) continue; // doorway
                double gap = 0.06 + 0.03 * y;
                if (r.nextDouble() < gap) continue;
                // At y = 3 and y = 6, wall cells on the middle line (x = 2 or z = 2) become 50%
                // glass and otherwise stay empty.
                if (y % 3 == 0 && (x == 2 || z == 2) && !(x == 2 && z == 2)) {
                    if (r.nextDouble() < 0.5) b.set(x, y, z, Blocks.GLASS_PANE);
                } else {
                    b.set(x, y, z, weather(r, Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS));
                }
            }
        }
        // bones + rubble scattered along the collapsed side
        int bones = 4 + r.nextInt(4);
        for (int i = 0; i < bones; i++) {
            // bx is 4 or 5, so bones land on the low +X wall or one block outside it; the
            // cobblestone loop below uses the same range.
            int bx = s - 1 + r.nextInt(2), bz = r.nextInt(s);
            b.set(bx, 1, bz, Blocks.BONE_BLOCK);
            if (r.nextBoolean()) b.set(bx, 2, bz, Blocks.BONE_BLOCK);
        }
        for (int i = 0; i < 5; i++) {
            b.set(s - 1 + r.nextInt(2), 1, r.nextInt(s),
                r.nextBoolean() ? Blocks.COBBLESTONE : Blocks.MOSSY_COBBLESTONE);
        }
        cobwebs(b, r, s, s, h, 3, 6);
        b.signLore(2, 1, 1);
        b.chest(1, 1, 1, true);
        if (r.nextDouble() < 0.3) b.ghost(2, 1, 2);
        // The width is s + 2 because the scatter reaches x = 5, past the 5-wide shell.
        return b.done(s + 2, h + 1, s);
    }

    private static Blueprint minerShack(Random r) {
        Draft b = new Draft(r);
        b.floorMat = Blocks.COBBLESTONE;
        int w = 6, d = 6, h = 4;
        floor(b, r, w, d, Blocks.COBBLESTONE, 0.06);
        walls(b, r, w, d, h, Blocks.COBBLESTONE, Blocks.OAK_LOG, 0.06, true, false);
        // With d = 6 there are 3 roof steps, so top = 7 and the height is 8, and the ridge has no
        // slab row.
        int top = gableRoof(b, r, 0, 0, w, d, h, Blocks.OAK_STAIRS, Blocks.OAK_SLAB);
        // interior
        b.set(1, 0, 1, b.floorMat); b.set(1, 1, 1, Blocks.FURNACE);
        // loose coal blocks on the floor
        int coal = 3 + r.nextInt(4);
        // Coal is kept to the interior x and z range 1..4 but can still overwrite-stack with the
        // furnace, webs or minecart cells.
        for (int i = 0; i < coal; i++) b.set(1 + r.nextInt(w - 2), 1, 1 + r.nextInt(d - 2), Blocks.COAL_BLOCK);
        cobwebs(b, r, w, d, h, 2, 5);
        b.minecart(w / 2, 1, d / 2);
        b.chest(w - 2, 1, 1, true);
        b.campfireOut(w - 2, 1, d - 2);
        b.signLore(2, 1, 1);
        // The minecart rail sits at (3,1,3), and the sizes here cover only the house.
        return b.done(w, top + 1, d);
    }

    private static Blueprint lakeHouse(Random r) {
        Draft b = new Draft(r);
        b.floorMat = Blocks.OAK_PLANKS;
        int w = 8, d = 8, h = 4;
        floor(b, r, w, d, Blocks.OAK_PLANKS, 0.05);
        walls(b, r, w, d, h, Blocks.OAK_PLANKS, Blocks.SPRUCE_LOG, 0.05, true, false);
        int top = gableRoof(b, r, 0, 0, w, d, h, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB);
        // dock jutting off the south side
        for (int i = 0; i < 4; i++) {
            // The dock runs z = 8 to 11, beyond the 8-deep house, along the two middle columns x =
            // 3 and x = 4.
            int z = d + i;
            b.set(w / 2, 0, z, Blocks.OAK_PLANKS);
            b.set(w / 2 - 1, 0, z, Blocks.OAK_PLANKS);
        }
        b.set(w / 2, 1, d + 3, Blocks.OAK_FENCE);
        b.set(w / 2 - 1, 1, d + 3, Blocks.OAK_FENCE);
        cobwebs(b, r, w, d, h, 2, 5);
        b.chest(w - 2, 1, 1, false);
        b.campfireOut(2, 1, d - 2);
        b.bed(1, 1, d - 2, Direction.NORTH);
        b.signLore(3, 1, 1);
        // The depth is d + 4 so that it covers the four dock rows.
        return b.done(w, top + 1, d + 4);
    }

    /**
     * Buried cellar: a closed stone room with an open trapdoor in the ceiling,
     * flagged with {@code carveAir} and a negative {@code anchorY}.
     */
    private static Blueprint cellar(Random r) {
        Draft b = new Draft(r);
        b.floorMat = Blocks.COBBLESTONE;
        int s = 5, h = 3;
        // These two flags only mark the blueprint; how anchorY and carveAir are applied is decided
        // by whoever places it.
        b.bp.carveAir = true;
        b.bp.anchorY = -4;
        // floor
        for (int x = 0; x < s; x++)
            for (int z = 0; z < s; z++)
                b.set(x, 0, z, weather(r, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.COBBLESTONE));
        // The walls fill y = 1 to h-1, and the ceiling at y = h closes the room, so the room is
        // two blocks tall inside.
        for (int y = 1; y < h; y++) {
            for (int x = 0; x < s; x++)
                for (int z = 0; z < s; z++) {
                    boolean perim = x == 0 || x == s - 1 || z == 0 || z == s - 1;
                    if (perim) {
                        b.set(x, y, z, weather(r, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.CRACKED_STONE_BRICKS));
                    } else {
                        // The interior is explicit air for x and z 1..3, which includes the (2, y,
                        // 1) cells cleared again below.
                        b.air(x, y, z); // ensure interior air
                    }
                }
        }
        // sealing ceiling
        for (int x = 0; x < s; x++)
            for (int z = 0; z < s; z++)
                b.set(x, h, z, weather(r, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.COBBLESTONE));
        // trapdoor entrance in the ceiling
        b.air(2, h, 1); b.air(2, h - 1, 1); b.air(2, 1, 1);
        // The ceiling cell (2,3,1) already has a stone entry, then an air entry, then this open
        // trapdoor; if setting OPEN fails, air is used instead.
        try {
            b.set(2, h, 1, Blocks.OAK_TRAPDOOR.defaultBlockState().setValue(BlockStateProperties.OPEN, true));
        } catch (Throwable t) { b.air(2, h, 1); }
        cobwebs(b, r, s, s, h, 3, 6);
        b.chest(1, 1, 1, true);
        b.signLore(3, 1, 3);
        if (r.nextDouble() < 0.4) b.ghost(s - 2, 1, s - 2);
        // The height is 4 (y 0 to 3); the anchor offset is kept separately and is not part of the
        // sizes.
        return b.done(s, h + 1, s);
    }

    /**
     * Hamlet: two crossing cobblestone lanes, three or four huts in the
     * corners, a well, a chest and a lore sign.
     */
    private static Blueprint village(Random r) {
        Draft b = new Draft(r);
        b.floorMat = Blocks.OAK_PLANKS;
        // The lanes run along z = 8 and x = 9 with 70% of cells kept, crossing at (9,8). Each lane
        // cell draws its mossy-or-plain roll before maybe's own roll.
        int W = 18, D = 16;
        // village lanes
        for (int x = 0; x < W; x++) b.maybe(0.7, x, 0, D / 2, r.nextDouble() < 0.4 ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE);
        for (int z = 0; z < D; z++) b.maybe(0.7, W / 2, 0, z, r.nextDouble() < 0.4 ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE);
        // three huts, a fourth by chance
        hut(b, r, 1, 1);
        // The 5x5 huts start at x 1 or 12 and z 1 or 10, so they fill x 1..5 and 12..16 and z 1..5
        // and 10..14 and stay clear of both lanes.
        hut(b, r, W - 6, 1);
        hut(b, r, 1, D - 6);
        if (r.nextBoolean()) hut(b, r, W - 6, D - 6);
        // well near the centre
        wellAt(b, r, W / 2 - 1, D / 2 + 2);
        // The well spans x 8..10 and z 10..12, so the x = 9 lane cells there get a second entry.
        // This chest lands on (2,1,2), the cell where the first hut already put a cobweb, and is
        // appended after it.
        b.chest(2, 1, 2, true);
        b.signLore(W / 2, 1, D / 2 - 1);
        if (r.nextDouble() < 0.3) b.ghost(2, 1, 2);
        // A height of 7 covers the hut roofs: wallTop 3 plus 3 roof steps gives y = 6.
        return b.done(W, 7, D);
    }

    private static void hut(Draft b, Random r, int ox, int oz) {
        int w = 5, d = 5, h = 3;
        // The log type follows the plank choice, so corners, walls and roof share one wood.
        Block plank = r.nextBoolean() ? Blocks.OAK_PLANKS : Blocks.SPRUCE_PLANKS;
        Block log = (plank == Blocks.SPRUCE_PLANKS) ? Blocks.SPRUCE_LOG : Blocks.OAK_LOG;
        // floor
        for (int x = 0; x < w; x++)
            for (int z = 0; z < d; z++) {
                if (r.nextDouble() < 0.10) continue;
                b.set(ox + x, 0, oz + z, r.nextDouble() < 0.2 ? Blocks.COBBLESTONE : plank);
            }
        // broken walls with door
        int doorX = w / 2;
        // Same scheme as walls() with gapBase 0.06 and a top-row bonus of 0.12, but every window
        // cell is tried and the plank walls are not weathered.
        for (int y = 1; y <= h; y++) {
            for (int x = 0; x < w; x++) {
                for (int z = 0; z < d; z++) {
                    boolean perim = x == 0 || x == w - 1 || z == 0 || z == d - 1;
                    if (!perim) continue;
                    if (z == 0 && x == doorX && y <= 2) continue;
                    double gap = 0.06 + 0.03 * y;
                    if (y == h) gap += 0.12;
                    if (r.nextDouble() < gap) continue;
                    boolean cor = (x == 0 || x == w - 1) && (z == 0 || z == d - 1);
                    if (cor) b.set(ox + x, y, oz + z, log);
                    else if (y == 2 && ((x + z) % 2 == 0)) {
                        if (r.nextDouble() < 0.5) b.set(ox + x, y, oz + z, Blocks.GLASS_PANE);
                    } else b.set(ox + x, y, oz + z, plank);
                }
            }
        }
        // roof
        gableRoof(b, r, ox, oz, w, d, h, plank == Blocks.SPRUCE_PLANKS ? Blocks.SPRUCE_STAIRS : Blocks.OAK_STAIRS,
            plank == Blocks.SPRUCE_PLANKS ? Blocks.SPRUCE_SLAB : Blocks.OAK_SLAB);
        // With ox = oz = 1 this is (2,1,2), the same cell as the village chest.
        b.set(ox + 1, 1, oz + 1, Blocks.COBWEB);
    }

    /** A tall obsidian obelisk on a blackstone plinth, topped with a sea lantern. */
    private static Blueprint monolith(Random r) {
        Draft b = new Draft(r);
        // a plinth floor
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++)
                b.set(x, 0, z, r.nextDouble() < 0.4 ? Blocks.POLISHED_BLACKSTONE : Blocks.BLACKSTONE);
        // The obelisk height is 6 to 9.
        int h = 6 + r.nextInt(4);
        for (int y = 1; y <= h; y++) {
            b.set(1, y, 1, r.nextDouble() < 0.18 ? Blocks.CRYING_OBSIDIAN : Blocks.OBSIDIAN);
        }
        // This lantern is appended after the obsidian already set at (1,h,1), so that top cell has
        // two entries.
        b.set(1, h, 1, Blocks.SEA_LANTERN);
        // The sculk lands on plinth corners that already hold a blackstone entry.
        b.maybe(0.5, 0, 0, 0, Blocks.SCULK);
        b.maybe(0.5, 2, 0, 2, Blocks.SCULK);
        return b.done(3, h + 1, 3);
    }

    /** A flattened pile of building debris. */
    private static Blueprint debris(Random r) {
        Draft b = new Draft(r);
        Block[] junk = {Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.OAK_PLANKS,
                        Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS, Blocks.GRAVEL};
        // anchor at least one block on the surface so it isn't floating
        b.set(2, 0, 2, junk[r.nextInt(junk.length)]);
        // The guaranteed block at (2,0,2) placed just before this loop keeps the blueprint from
        // being empty, so done() never returns null for debris.
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++) {
                if (r.nextDouble() < 0.45) continue; // lots of holes so it reads broken
                // A kept cell is two blocks tall 25% of the time and one block otherwise.
                int hh = r.nextDouble() < 0.25 ? 1 : 0;
                for (int y = 0; y <= hh; y++) b.set(x, y, z, junk[r.nextInt(junk.length)]);
            }
        b.maybe(0.6, 1, 1, 1, Blocks.COBWEB);
        b.maybe(0.6, 3, 1, 3, Blocks.COBWEB);
        // chest() also adds floorMat at (2,0,2); this generator never sets floorMat, so that block
        // is the Draft's default oak planks.
        if (r.nextDouble() < 0.7) b.chest(2, 1, 2, true);
        if (r.nextDouble() < 0.4) b.ghost(0, 1, 0);
        return b.done(5, 2, 5);
    }

    /** Scattered clumps of stone boulders. */
    private static Blueprint boulders(Random r) {
        Draft b = new Draft(r);
        Block[] rock = {Blocks.STONE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE,
                        Blocks.ANDESITE, Blocks.MOSSY_STONE_BRICKS};
        // There are 3 to 5 clumps, each a column of height 2 to 4 (y from 0 to hh) that can
        // overlap the others.
        int clumps = 3 + r.nextInt(3);
        for (int c = 0; c < clumps; c++) {
            int cx = r.nextInt(5), cz = r.nextInt(5);
            int hh = 1 + r.nextInt(3);
            for (int y = 0; y <= hh; y++) {
                b.set(cx, y, cz, rock[r.nextInt(rock.length)]);
                if (y < hh) {
                    // cx and cz are at most 4, so side blocks reach at most 5, which is why the
                    // footprint is 6 wide.
                    if (r.nextDouble() < 0.5) b.set(Math.min(cx + 1, 5), y, cz, rock[r.nextInt(rock.length)]);
                    if (r.nextDouble() < 0.5) b.set(cx, y, Math.min(cz + 1, 5), rock[r.nextInt(rock.length)]);
                }
            }
        }
        b.maybe(0.4, 2, 0, 2, Blocks.MOSS_BLOCK);
        // A height of 4 covers y 0 to 3, the tallest column when hh = 3.
        return b.done(6, 4, 6);
    }
}
