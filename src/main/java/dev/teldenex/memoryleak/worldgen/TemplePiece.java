package dev.teldenex.memoryleak.worldgen;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A deepslate castle centred on (ox,oy,oz): a 51x51 tiled courtyard, a 10-high
 * curtain wall with battlements, arrow windows and a south gate, four hollow
 * 16-high corner towers with soul lanterns, and a central keep with a stepped
 * roof, a sea-lantern beacon and a sculk altar. Four loot chests are placed
 * inside the walls.
 */
public class TemplePiece extends StructurePiece {

    private static final int HALF = 25;      // curtain wall half-extent
    private static final int WALL_H = 10;    // curtain wall height

    private static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            MemoryLeak.id("chests/server_temple"));

    private final int ox, oy, oz;

    public TemplePiece(BlockPos pos) {
        // The box must hold every block the shell places: from the floor at oy up to the glass cap
        // at oy+25, and out to the wall at ±HALF. For pos (100,64,200) it spans x 73..127, y
        // 62..106, z 173..227.
        super(ModStructures.ML_TEMPLE_PIECE, 0,
                new BoundingBox(pos.getX() - HALF - 2, pos.getY() - 2, pos.getZ() - HALF - 2,
                        pos.getX() + HALF + 2, pos.getY() + WALL_H + 32, pos.getZ() + HALF + 2));
        // A null orientation leaves rotation and mirror at NONE and makes placeBlock and
        // createChest treat coordinates as world positions, which is why buildCastleShell is given
        // absolute ox+x, oy+y, oz+z.
        setOrientation(null);
        this.ox = pos.getX();
        this.oy = pos.getY();
        this.oz = pos.getZ();
    }

    public TemplePiece(CompoundTag tag) {
        super(ModStructures.ML_TEMPLE_PIECE, tag);
        // Missing keys fall back to 0, 64 and 0. The key names must match addAdditionalSaveData.
        this.ox = tag.getIntOr("MLx", 0);
        this.oy = tag.getIntOr("MLy", 64);
        this.oz = tag.getIntOr("MLz", 0);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("MLx", ox);
        tag.putInt("MLy", oy);
        tag.putInt("MLz", oz);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos referencePos) {
        buildCastleShell((state, x, y, z) -> placeBlock(level, state, x, y, z, chunkBB), random, ox, oy, oz);
        // Four loot chests: two beside the altar, two in opposite corners of the courtyard.
        placeLootChest(level, chunkBB, random, ox - 2, oy + 1, oz);
        // Chests go in after the shell because the interior clear sets oy+1 to air. Placed first,
        // they would be erased.
        placeLootChest(level, chunkBB, random, ox + 2, oy + 1, oz);
        placeLootChest(level, chunkBB, random, ox - 19, oy + 1, oz - 19);
        placeLootChest(level, chunkBB, random, ox + 19, oy + 1, oz + 19);
    }

    /** Places a chest at a world position, clipped to the current chunk. */
    private void placeLootChest(WorldGenLevel level, BoundingBox chunkBB, RandomSource random, int wx, int wy, int wz) {
        createChest(level, chunkBB, random, wx, wy, wz, LOOT);
    }

    /**
     * Instant-build entry point: places the same castle at the given origin
     * directly via setBlock instead of through the structure piece.
     */
    public static void buildCastleAt(ServerLevel level, BlockPos origin, RandomSource random) {
        int ox = origin.getX(), oy = origin.getY(), oz = origin.getZ();
        // Unlike postProcess, this builds the whole castle in one pass with no chunk clipping.
        buildCastleShell((state, x, y, z) -> level.setBlock(new BlockPos(x, y, z), state, 2), random, ox, oy, oz);
        setLootChest(level, ox - 2, oy + 1, oz, random);
        setLootChest(level, ox + 2, oy + 1, oz, random);
        setLootChest(level, ox - 19, oy + 1, oz - 19, random);
        setLootChest(level, ox + 19, oy + 1, oz + 19, random);
    }

    private static void setLootChest(ServerLevel level, int x, int y, int z, RandomSource random) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 2);
        // Flag 2 sends the change to clients without neighbour block updates.
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof ChestBlockEntity chest) {
            // The seed comes from random, so each chest rolls its own loot. The instanceof check
            // skips the chest if no chest block entity is present after setBlock.
            chest.setLootTable(LOOT, random.nextLong());
        }
    }

    /** Routes all block placement (shared between the structure piece and the instant build). */
    @FunctionalInterface
    public interface BlockPlacer {
        /**
         * x, y and z are absolute world coordinates.
         */
        void place(BlockState state, int x, int y, int z);
    }

    /**
     * The castle geometry: courtyard floor, curtain wall, corner towers, keep with
     * its stepped roof and beacon, the sculk altar, and interior props. Chests are
     * left to the caller, so this places blocks only.
     */
    public static void buildCastleShell(BlockPlacer placer, RandomSource random, int ox, int oy, int oz) {
        // Materials.
        final BlockState W = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        final BlockState W2 = Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        final BlockState W3 = Blocks.DEEPSLATE_TILES.defaultBlockState();
        final BlockState P = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        final BlockState CI = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
        final BlockState SL = Blocks.SCULK.defaultBlockState();
        final BlockState G = Blocks.SOUL_LANTERN.defaultBlockState();
        final BlockState IR = Blocks.IRON_BARS.defaultBlockState();
        final BlockState AIR = Blocks.AIR.defaultBlockState();
        final int SH = 16;       // corner tower height
        final int KS = 7;        // inner keep half-size
        final int KH = 14;       // keep wall height

        // Ground: broad tiled courtyard.
        for (int x = -HALF; x <= HALF; x++) {
            for (int z = -HALF; z <= HALF; z++) {
                // Each floor tile has a 1-in-4 chance of being cracked. Later placements at oy
                // (pedestal, altar and veining) overwrite parts of the floor.
                placer.place(random.nextInt(4) == 0 ? W2 : W3, ox + x, oy, oz + z);
            }
        }

        // Clear the interior.
        for (int x = -HALF + 1; x <= HALF - 1; x++) {
            for (int z = -HALF + 1; z <= HALF - 1; z++) {
                // Only columns -24..24 are cleared, so the wall at ±25 and the floor at oy are
                // kept. The top, oy+SH+2, reaches the tower battlements (oy+17) and corner
                // lanterns (oy+18).
                for (int dy = 1; dy <= SH + 2; dy++) {
                    placer.place(AIR, ox + x, oy + dy, oz + z);
                }
            }
        }

        // Curtain wall with battlements and windows.
        //    South gate: full 5-wide x 4-tall passage.
        for (int x = -HALF; x <= HALF; x++) {
            for (int z = -HALF; z <= HALF; z++) {
                boolean edge = Math.abs(x) == HALF || Math.abs(z) == HALF;
                if (!edge) {
                    continue;
                }
                // along is the coordinate that runs along the current wall side. At the four
                // corners it is ±25, which never gives a window.
                int along = Math.abs(x) == HALF ? z : x;
                for (int dy = 1; dy <= WALL_H; dy++) {
                    if (z == HALF && x >= -2 && x <= 2 && dy <= 4) {
                        placer.place(AIR, ox + x, oy + dy, oz + z); // gate passage (4 tall)
                    } else if ((dy == 4 || dy == 5) && (((along % 6) + 6) % 6 == 0)) {
                        placer.place(IR, ox + x, oy + dy, oz + z); // arrow windows
                    } else {
                        placer.place(random.nextInt(6) == 0 ? W2 : W, ox + x, oy + dy, oz + z);
                    }
                }
                // The parity of x+z leaves a gap in every other perimeter block.
                if (((x + z) & 1) == 0) {
                    placer.place(W, ox + x, oy + WALL_H + 1, oz + z); // battlements
                }
            }
        }
        // Work lighting along the walls.
        for (int a = -HALF + 5; a <= HALF - 5; a += 8) {
            placer.place(G, ox + a, oy + WALL_H + 1, oz - HALF + 1);
            placer.place(G, ox + a, oy + WALL_H + 1, oz + HALF - 1);
            placer.place(G, ox - HALF + 1, oy + WALL_H + 1, oz + a);
            placer.place(G, ox + HALF - 1, oy + WALL_H + 1, oz + a);
        }

        // Four 16-tall hollow corner towers, drawn over the curtain wall corners.
        for (int x = -HALF; x <= HALF; x++) {
            for (int z = -HALF; z <= HALF; z++) {
                // The corner footprint is |x| and |z| in 21..25: a 5x5 tower with walls at 21 and
                // 25 and a 3x3 hollow. It is drawn after the curtain wall, so it overwrites the
                // wall and battlements at the corners.
                boolean corner = Math.abs(x) >= HALF - 4 && Math.abs(z) >= HALF - 4;
                if (!corner) continue;
                boolean wall = Math.abs(x) == HALF || Math.abs(z) == HALF
                        || Math.abs(x) == HALF - 4 || Math.abs(z) == HALF - 4;
                for (int dy = 1; dy <= WALL_H + 6; dy++) {
                    if (wall) {
                        placer.place(random.nextInt(7) == 0 ? W2 : CI, ox + x, oy + dy, oz + z);
                    } else {
                        placer.place(AIR, ox + x, oy + dy, oz + z); // hollow watch chamber
                    }
                }
                // Tower battlements sit at oy+17, one block above the tower walls.
                if (wall && ((x + z) & 1) == 0) {
                    placer.place(CI, ox + x, oy + WALL_H + 6 + 1, oz + z); // tower battlements
                }
                if (Math.abs(x) == HALF && Math.abs(z) == HALF) {
                    placer.place(G, ox + x, oy + WALL_H + 6 + 2, oz + z); // corner beacon
                }
            }
        }

        // Inner keep — a closed building, entered by a front doorway.
        for (int x = -KS; x <= KS; x++) {
            for (int z = -KS; z <= KS; z++) {
                boolean edge = Math.abs(x) == KS || Math.abs(z) == KS;
                if (!edge) continue;
                for (int dy = 1; dy <= KH; dy++) {
                    // The door is on the +z face, the same side as the curtain-wall gate.
                    boolean door = z == KS && x >= -1 && x <= 1 && dy <= 3;   // 3-wide x 3-tall
                    if (door) {
                        placer.place(AIR, ox + x, oy + dy, oz + z);
                    } else if (dy == 4 && (Math.abs(x) == KS - 4 || Math.abs(z) == KS - 4)) {
                        placer.place(IR, ox + x, oy + dy, oz + z); // arrow slits
                    } else {
                        placer.place(random.nextInt(6) == 0 ? W2 : P, ox + x, oy + dy, oz + z);
                    }
                }
            }
        }
        for (int rr = KS; rr >= 0; rr--) { // tiered roof
            // Tier rr sits at oy+15+(7-rr). rr=7 is at oy+15, right on top of the keep walls, and
            // rr=0 is at oy+22, which equals apexY. Every tier is a full square, not a ring.
            int cy = oy + KH + 1 + (KS - rr);
            for (int x = -rr; x <= rr; x++) {
                for (int z = -rr; z <= rr; z++) {
                    boolean edge = Math.abs(x) == rr || Math.abs(z) == rr;
                    placer.place(edge ? (random.nextInt(5) == 0 ? W2 : P) : W, ox + x, cy, oz + z);
                }
            }
        }
        // Beacon at the keep's roof apex, plus a lit pedestal on the floor below.
        int apexY = oy + KH + 1 + KS;
        BlockState KL = Blocks.SEA_LANTERN.defaultBlockState();       // beacon core
        BlockState KC = Blocks.CYAN_STAINED_GLASS.defaultBlockState(); // beacon shell
        // This runs after the roof, so it cuts a 1x1 shaft through roof tiers oy+15..oy+21. The
        // apex and the three blocks above it are refilled by the beacon placements below.
        for (int y = oy + 3; y <= apexY + 4; y++) {
            placer.place(AIR, ox, y, oz); // clear the vertical axis above the pedestal
        }
        // Floor pedestal.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                placer.place(x == 0 && z == 0 ? CI : P, ox + x, oy, oz + z);
            }
        }
        placer.place(KL, ox, oy + 1, oz);              // pedestal core
        placer.place(KC, ox, oy + 2, oz);              // glass cap on the pedestal
        placer.place(CI, ox + 1, apexY, oz + 1);
        placer.place(CI, ox - 1, apexY, oz + 1);
        placer.place(CI, ox + 1, apexY, oz - 1);
        placer.place(CI, ox - 1, apexY, oz - 1);
        placer.place(G, ox + 1, apexY, oz);
        placer.place(G, ox - 1, apexY, oz);
        placer.place(G, ox, apexY, oz + 1);
        placer.place(G, ox, apexY, oz - 1);
        placer.place(KL, ox, apexY, oz);               // apex core
        // Stained-glass beacon above the apex.
        placer.place(KL, ox, apexY + 1, oz);           // top core
        placer.place(KC, ox + 1, apexY + 1, oz);        // middle shell
        placer.place(KC, ox - 1, apexY + 1, oz);       // middle shell
        placer.place(KC, ox, apexY + 1, oz + 1);        // middle shell
        placer.place(KC, ox, apexY + 1, oz - 1);       // middle shell
        placer.place(KL, ox, apexY + 2, oz);           // second top core
        placer.place(KC, ox, apexY + 3, oz);        // glass cap
        final BlockState DC = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        final BlockState DP = Blocks.SCULK_CATALYST.defaultBlockState();
        final BlockState DZ = Blocks.SCULK_SHRIEKER.defaultBlockState();
        final BlockState DF = Blocks.SOUL_CAMPFIRE.defaultBlockState();
        // Sculk altar ring set into the floor around the pedestal.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // The ring is at radius 2, just outside the 3x3 pedestal, so the two do not
                // overlap. The chests at ox±2 sit above the shriekers at (±2,0).
                boolean ring = Math.abs(x) == 2 || Math.abs(z) == 2;
                if (!ring) continue;
                boolean corner = Math.abs(x) == 2 && Math.abs(z) == 2;
                boolean mid = x == 0 || z == 0;
                if (corner) {
                    placer.place(DC, ox + x, oy + 0, oz + z); // crying-obsidian corners
                    placer.place(DF, ox + x, oy + 1, oz + z);
                } else if (mid) {
                    placer.place(DZ, ox + x, oy + 0, oz + z);     // shriekers at edge centres
                } else {
                    placer.place(DP, ox + x, oy + 0, oz + z);    // catalysts
                }
            }
        }
        // Sculk veining creeping around the altar.
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                // Tiles within 2 of the centre are skipped, so the pedestal and altar ring are
                // never overwritten. Each other floor tile out to radius 5 has a 1-in-3 chance.
                if ((Math.abs(x) >= 3 || Math.abs(z) >= 3) && random.nextInt(3) == 0) {
                    placer.place(SL, ox + x, oy + 0, oz + z);
                }
            }
        }
        // Four courtyard pillars, lanterns atop.
        int[] pxc = {-13, 13, -13,  13};
        int[] pzc = {-13, -13,  13, 13};
        for (int i = 0; i < pxc.length; i++) {
            for (int dy = 1; dy <= WALL_H - 1; dy++) {
                placer.place(random.nextInt(8) == 0 ? W2 : P, ox + pxc[i], oy + dy, oz + pzc[i]);
            }
            placer.place(CI, ox + pxc[i], oy + WALL_H, oz + pzc[i]);
            placer.place(G, ox + pxc[i], oy + WALL_H + 1, oz + pzc[i]);
        }
        // Keep interior props: bookshelves along the west wall.
        final BlockState PB = Blocks.BOOKSHELF.defaultBlockState();
        final BlockState PC = Blocks.CHISELED_BOOKSHELF.defaultBlockState();
        final BlockState PR = Blocks.BARREL.defaultBlockState();
        final BlockState PL = Blocks.LECTERN.defaultBlockState();
        final BlockState CW = Blocks.COBWEB.defaultBlockState();
        final BlockState POT = Blocks.DECORATED_POT.defaultBlockState();
        final BlockState SK = Blocks.SKELETON_SKULL.defaultBlockState();
        for (int z = -4; z <= 4; z++) {
            if (z == 0) continue;
            // Java's % gives -3 % 2 == -1, so only z = -4, -2, 2 and 4 get chiseled shelves. z=0
            // is left open.
            placer.place(z % 2 == 0 ? PC : PB, ox - 6, oy + 1, oz + z);
            placer.place(PB, ox - 6, oy + 2, oz + z);
        }
        // Two lecterns.
        placer.place(PL, ox - 2, oy + 1, oz - 5);
        placer.place(PL, ox + 2, oy + 1, oz + 5);
        // East supply wall.
        for (int z = -4; z <= 4; z += 2) {
            placer.place(PR, ox + 6, oy + 1, oz + z);
            placer.place(PR, ox + 6, oy + 2, oz + z);
        }
        // Four diagonal crafting nooks (keep the centre and the side walls clear).
        placer.place(Blocks.ANVIL.defaultBlockState(), ox - 5, oy + 1, oz - 5);
        placer.place(Blocks.SMITHING_TABLE.defaultBlockState(), ox - 4, oy + 1, oz - 5);
        placer.place(Blocks.FLETCHING_TABLE.defaultBlockState(), ox - 5, oy + 1, oz - 4);
        placer.place(Blocks.BREWING_STAND.defaultBlockState(), ox + 5, oy + 1, oz + 5);
        placer.place(Blocks.CAULDRON.defaultBlockState(), ox + 5, oy + 1, oz + 4);
        placer.place(Blocks.LOOM.defaultBlockState(), ox - 5, oy + 1, oz + 5);
        placer.place(Blocks.CARTOGRAPHY_TABLE.defaultBlockState(), ox - 4, oy + 1, oz + 5);
        placer.place(Blocks.COMPOSTER.defaultBlockState(), ox + 5, oy + 1, oz - 5);
        // Cobwebs hanging in the four keep corners.
        int[] kcx = {-(KS - 1), KS - 1, -(KS - 1), KS - 1};
        int[] kcz = {-(KS - 1), -(KS - 1), KS - 1, KS - 1};
        for (int i = 0; i < kcx.length; i++) {
            // These sit at oy+13 and oy+12, below the first roof tier at oy+15.
            placer.place(CW, ox + kcx[i], oy + KH - 1, oz + kcz[i]);
            placer.place(CW, ox + kcx[i], oy + KH - 2, oz + kcz[i]);
        }
        // Skulls and pots inside the keep.
        placer.place(SK, ox - 3, oy + 1, oz + 4);
        placer.place(SK, ox + 3, oy + 1, oz - 4);
        placer.place(POT, ox + 4, oy + 1, oz + 3);
        placer.place(POT, ox - 4, oy + 1, oz - 3);
        // Eight braziers around the courtyard.
        int[][] braz = {{-14, -14}, {14, -14}, {-14, 14}, {14, 14}, {-16, 0}, {16, 0}, {0, -16}, {0, 16}};
        for (int[] b : braz) {
            placer.place(P, ox + b[0], oy + 1, oz + b[1]);
            placer.place(P, ox + b[0], oy + 2, oz + b[1]);
            placer.place(DF, ox + b[0], oy + 3, oz + b[1]);
        }
        // Courtyard clutter — barrels with a pot beside each.
        int[][] clutter = {{-10, 18}, {-8, 18}, {10, 18}, {8, 18}, {-18, -10}, {18, 10}, {-18, 12}, {18, -12}};
        for (int[] c : clutter) {
            placer.place(PR, ox + c[0], oy + 1, oz + c[1]);
            // The pot is offset one block toward x=0. For example (10,18) puts the pot at (9,18),
            // and (-10,18) puts it at (-9,18).
            placer.place(POT, ox + c[0] + (c[0] > 0 ? -1 : 1), oy + 1, oz + c[1]);
        }
        // Cobwebs inside the NW and SE towers.
        placer.place(CW, ox - HALF + 2, oy + WALL_H - 1, oz - HALF + 2);
        placer.place(CW, ox + HALF - 2, oy + WALL_H - 1, oz + HALF - 2);
    }
}
