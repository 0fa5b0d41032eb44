package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The Laboratory: a ruined stone hall split by a partition wall into an
 * abandoned lab room and a ritual chamber, each with a loot chest.
 *
 * Placement is deterministic per region (one candidate per region, rolled
 * against the configured chance) and happens in the Overworld when a player
 * comes within 3 chunks of the candidate chunk. Resolved sites are remembered
 * in memory only; a chiseled stone brick marker under the centre prevents
 * building twice.
 */
public final class Laboratory {
    private Laboratory() {}

    private static final long SALT = 83_843_169_079_890L;
    private static final Set<String> RESOLVED = ConcurrentHashMap.newKeySet();
    private static int scanCd = 0;

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.laboratory) return;
        // The first call scans at once (0 becomes -1). After that, it scans once every 40 calls.
        if (--scanCd > 0) return;
        scanCd = 40;
        int spacing = Math.max(12, cfg.laboratorySpacing);
        // Candidates fall in the first spacing-8 chunks of a region, so candidates of neighbouring
        // regions are at least 9 chunks apart on that axis. With spacing 32, sep is 24: offsets
        // are 0..23 and the next region starts at 32.
        int sep = Math.max(1, spacing - 8);
        // Clamped to 0..100: 0 never places a site, and 100 always does, since nextInt(100) tops
        // out at 99.
        int chance = Math.max(0, Math.min(100, cfg.laboratoryRegionChance));
        try {
            for (ServerLevel level : server.getAllLevels()) {
                if (!level.dimension().equals(Level.OVERWORLD)) continue;
                for (ServerPlayer player : level.players()) {
                    if (player.isSpectator()) continue;
                    int pcx = player.blockPosition().getX() >> 4;
                    int pcz = player.blockPosition().getZ() >> 4;
                    // floorDiv keeps negative chunks in negative regions: with spacing 32, chunk
                    // -5 is in region -1, not 0.
                    int prx = Math.floorDiv(pcx, spacing), prz = Math.floorDiv(pcz, spacing);
                    // A site within 3 chunks of the player can lie in a neighbouring region, so
                    // all nine regions around the player's region are checked.
                    for (int gx = -1; gx <= 1; gx++) for (int gz = -1; gz <= 1; gz++) {
                        int regionX = prx + gx, regionZ = prz + gz;
                        // The seed uses only region coordinates and SALT, never the world seed, so
                        // a region rolls the same chance and candidate chunk on every scan,
                        // restart and world. Keep the order of nextInt calls (chance, then x, then
                        // z); reordering moves every site.
                        Random rr = new Random(regionX * 341_873_128_712L + regionZ * 132_897_987_541L + SALT);
                        if (rr.nextInt(100) >= chance) continue;
                        int tcx = regionX * spacing + rr.nextInt(sep);
                        int tcz = regionZ * spacing + rr.nextInt(sep);
                        if (Math.abs(tcx - pcx) > 3 || Math.abs(tcz - pcz) > 3) continue;
                        String k = key(level, tcx, tcz);
                        // RESOLVED lives only in memory. After a restart, the marker search in
                        // tryBuild is what stops a second building.
                        if (RESOLVED.contains(k)) continue;
                        // Centre block of the candidate chunk: chunk 2 gives 32 + 8 = 40.
                        int bx = (tcx << 4) + 8, bz = (tcz << 4) + 8;
                        if (!level.isLoaded(new BlockPos(bx, 80, bz))) continue;
                        tryBuild(level, bx, bz, k);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /** Builds a laboratory 14 blocks ahead of the player. */
    public static boolean force(ServerLevel level, ServerPlayer player) {
        try {
            double yaw = Math.toRadians(player.getYRot());
            // Yaw 0 faces +Z, so (-sin, cos) is the look direction. At yaw 90 the site is 14
            // blocks towards -X.
            int bx = (int) Math.floor(player.getX() - Math.sin(yaw) * 14);
            int bz = (int) Math.floor(player.getZ() + Math.cos(yaw) * 14);
            int surf = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
            // Unseeded, with no height, fluid, marker or RESOLVED checks, so repeated calls can
            // stack buildings.
            build(level, bx, surf, bz, new Random());
            return true;
        } catch (Throwable t) { return false; }
    }

    private static String key(ServerLevel level, int cx, int cz) {
        return level.dimension().toString() + ":" + cx + ":" + cz;
    }

    private static void tryBuild(ServerLevel level, int bx, int bz, String k) {
        int baseY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // The foundation depth and the marker search assume a surface between 50 and 200.
        if (baseY < 50 || baseY > 200) { RESOLVED.add(k); return; }
        BlockPos marker = new BlockPos(bx, baseY - 1, bz);
        // Returning without recording lets an unloaded centre be retried on a later scan. Sites
        // rejected for height or fluid are recorded and not retried until restart.
        if (!level.isLoaded(marker)) return;
        BlockState below = level.getBlockState(marker);
        if (!below.getFluidState().isEmpty()) { RESOLVED.add(k); return; }
        // already built, do not duplicate: the marker lies under the centre's floor, up to nine blocks under the roof
        for (int y = baseY - 1; y >= baseY - 9; y--)
            if (level.getBlockState(new BlockPos(bx, y, bz)).is(Blocks.CHISELED_STONE_BRICKS)) { RESOLVED.add(k); return; }
        // The seed comes from block coordinates, so the same site gets the same random sequence
        // for blocks and loot. The shape still depends on the terrain read during the build.
        long seed = bx * 341_873_128_712L + bz * 132_897_987_541L + SALT;
        build(level, bx, baseY, bz, new Random(seed));
        RESOLVED.add(k);
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState st) {
        BlockPos p = new BlockPos(x, y, z);
        // Positions in unloaded chunks are skipped, so a building can be left partial.
        // UPDATE_CLIENTS sends the change without notifying neighbours.
        if (level.isLoaded(p)) level.setBlock(p, st, Block.UPDATE_CLIENTS);
    }

    private static BlockState wall(Random r) {
        // Seven outcomes: four variants at 1/7 each and plain stone bricks at 3/7.
        return switch (r.nextInt(7)) {
            case 0 -> Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
            case 1 -> Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
            case 2 -> Blocks.POLISHED_ANDESITE.defaultBlockState();
            case 3 -> Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
            default -> Blocks.STONE_BRICKS.defaultBlockState();
        };
    }

    private static BlockState floorBlock(Random r) {
        // Three variants at 1/6 each; plain stone bricks at 1/2.
        return switch (r.nextInt(6)) {
            case 0 -> Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
            case 1 -> Blocks.POLISHED_ANDESITE.defaultBlockState();
            case 2 -> Blocks.SMOOTH_STONE.defaultBlockState();
            default -> Blocks.STONE_BRICKS.defaultBlockState();
        };
    }

    /** Fill block for the foundation under the building. */
    private static BlockState foundation(Random r) {
        // One in three foundation blocks is cobblestone.
        return r.nextInt(3) == 0 ? Blocks.COBBLESTONE.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * Builds the crumbling hall centred on (bx, baseY, bz): clears the space,
     * lays a foundation and floor, raises broken walls with windows, corner
     * columns, a partition wall and a holed roof, then fills in the lab room
     * and the ritual chamber and sets the marker block.
     */
    private static void build(ServerLevel level, int bx, int baseY, int bz, Random r) {
        final int RX = 9;     // half-width (total 19)
        final int RZ = 7;     // half-depth (total 15)
        final int H = 6;      // wall height
        int top = baseY + H;

        // clear the space above the floor and fill the ground below it with a foundation
        for (int dx = -RX; dx <= RX; dx++) {
            for (int dz = -RZ; dz <= RZ; dz++) {
                int x = bx + dx, z = bz + dz;
                // Clears through top+2, one block above the roof slabs at top+1.
                for (int y = baseY; y <= top + 2; y++) set(level, x, y, z, Blocks.AIR.defaultBlockState());
                // This is read after the column above the floor is cleared, so terrain above the
                // floor no longer counts. With baseY 70 and ground top at 66 (ct 67), the
                // foundation fills 66..69; on higher ground it fills only baseY-1.
                int ct = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                int from = Math.min(ct - 1, baseY - 1);
                for (int y = from; y <= baseY - 1; y++) set(level, x, y, z, foundation(r));
            }
        }
        // floor — mixed blocks with a grid of sea lanterns
        for (int dx = -RX; dx <= RX; dx++) for (int dz = -RZ; dz <= RZ; dz++) {
            // floorMod keeps the grid symmetric for negative offsets: lanterns at dx -8,-4,0,4,8
            // and dz -4,0,4, which is 15 in all, including the centre.
            boolean lamp = Math.floorMod(dx, 4) == 0 && Math.floorMod(dz, 4) == 0;
            set(level, bx + dx, baseY, bz + dz, lamp ? Blocks.SEA_LANTERN.defaultBlockState() : floorBlock(r));
        }
        // perimeter walls, crumbling more towards the top
        for (int y = baseY + 1; y <= top; y++) for (int dx = -RX; dx <= RX; dx++)
            for (int dz = -RZ; dz <= RZ; dz++) {
                boolean perim = Math.abs(dx) == RX || Math.abs(dz) == RZ;
                if (!perim) continue;
                boolean corner = Math.abs(dx) == RX && Math.abs(dz) == RZ;
                // The opening is 3 wide and 3 high (y baseY+1..baseY+3), the same size as the
                // partition gap.
                boolean door = dz == -RZ && Math.abs(dx) <= 1 && y <= baseY + 3;
                if (door) continue;  // entrance on the -Z side
                // chance of a missing block per row; corners always stand
                int miss = y == top ? 45 : (y == top - 1 ? 18 : 5);
                if (corner || r.nextInt(100) >= miss) {
                    // window panes in the two rows above the floor
                    boolean windowRow = y == baseY + 2 || y == baseY + 3;
                    // Panes go at |dx| 1, 4 and 7 on the Z walls; the door has already skipped
                    // |dx| ≤ 1 on the -Z side.
                    if (!corner && windowRow && Math.abs(dx) % 3 == 1
                            && (Math.abs(dz) == RZ || Math.abs(dx) == RX)) {
                        set(level, bx + dx, y, bz + dz, Blocks.GLASS_PANE.defaultBlockState());
                    } else {
                        set(level, bx + dx, y, bz + dz, wall(r));
                    }
                }
            }
        // inner corner columns
        for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2) {
            for (int y = baseY + 1; y <= top; y++) {
                // Columns stand at (±8, ±6), one block inside each corner; their top and bottom
                // blocks are chiseled.
                BlockState col = (y == top || y == baseY + 1) ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                        : Blocks.STONE_BRICKS.defaultBlockState();
                set(level, bx + sx * (RX - 1), y, bz + sz * (RZ - 1), col);
            }
        }
        // partition wall (gap = open passage in the middle)
        int partZ = 1;
        // The partition runs from dx -8 to 8 at bz+1. Each block outside the gap is missing with
        // 12% chance.
        for (int y = baseY + 1; y <= top; y++) for (int dx = -RX + 1; dx <= RX - 1; dx++) {
            boolean gap = Math.abs(dx) <= 1 && y <= baseY + 3;
            if (!gap && r.nextInt(100) >= 12) set(level, bx + dx, y, bz + partZ, wall(r));
        }

        // roof of slabs with sea lanterns in a grid; about 30% of it is missing
        for (int dx = -RX; dx <= RX; dx++) for (int dz = -RZ; dz <= RZ; dz++) {
            if (r.nextInt(100) < 30) continue;
            // A lantern every 5 blocks, at dx and dz -5, 0 and 5, each subject to the same 30%
            // loss.
            boolean sky = Math.floorMod(dx, 5) == 0 && Math.floorMod(dz, 5) == 0;
            set(level, bx + dx, top + 1, bz + dz,
                    sky ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.STONE_BRICK_SLAB.defaultBlockState());
        }

        // redstone lamps in the top row above the lab room
        for (int dx = -RX + 2; dx <= RX - 2; dx += 4)
            set(level, bx + dx, top, bz + partZ + 3, Blocks.REDSTONE_LAMP.defaultBlockState());

        // Both rooms draw from r after the shell, and the ritual chamber draws after the lab.
        // Reordering changes the layout for a given seed. Both overwrite the shell blocks they
        // touch.
        buildLabRoom(level, bx, baseY, bz, RX, RZ, partZ, r);
        buildRitualChamber(level, bx, baseY, bz, RX, RZ, partZ, r);

        set(level, bx, baseY - 1, bz, Blocks.CHISELED_STONE_BRICKS.defaultBlockState()); // marker against rebuilding
        try {
            StructureRegistry.record(level, new BlockPos(bx, baseY, bz), "lab");
        } catch (Throwable ignored) {
        }
    }

    /**
     * The abandoned lab on the +Z side of the partition: a workbench with
     * brewing stands, cauldrons and furnaces along the back wall, a bookshelf
     * wall, an iron-barred cell with bones, cobwebs and a loot chest.
     */
    private static void buildLabRoom(ServerLevel level, int bx, int baseY, int bz, int RX, int RZ, int partZ, Random r) {
        int f1 = baseY + 1;
        // workbench row
        for (int dx = -RX + 3; dx <= RX - 3; dx++) {
            set(level, bx + dx, f1, bz + partZ + 4, Blocks.SMOOTH_STONE.defaultBlockState());
            set(level, bx + dx, f1 + 1, bz + partZ + 4, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        }
        set(level, bx - RX + 4, f1 + 1, bz + partZ + 4, Blocks.SMOOTH_STONE.defaultBlockState());
        set(level, bx - RX + 6, f1 + 1, bz + partZ + 4, Blocks.SMOOTH_STONE.defaultBlockState());
        set(level, bx + RX - 5, f1 + 1, bz + partZ + 4, Blocks.SMOOTH_STONE.defaultBlockState());
        set(level, bx + 1, f1 + 1, bz + partZ + 4, Blocks.SMOOTH_STONE.defaultBlockState());
        set(level, bx - RX + 4, f1 + 2, bz + partZ + 4, Blocks.BREWING_STAND.defaultBlockState());
        set(level, bx - RX + 6, f1 + 2, bz + partZ + 4, Blocks.BREWING_STAND.defaultBlockState());
        set(level, bx + RX - 5, f1 + 2, bz + partZ + 4, Blocks.CRAFTING_TABLE.defaultBlockState());
        set(level, bx + 1, f1 + 2, bz + partZ + 4, Blocks.LECTERN.defaultBlockState());

        // ---- cauldrons and furnaces along the back wall ----
        set(level, bx - RX + 2, f1, bz + RZ - 1, Blocks.CAULDRON.defaultBlockState());
        set(level, bx - RX + 3, f1, bz + RZ - 1, Blocks.CAULDRON.defaultBlockState());
        set(level, bx + RX - 2, f1, bz + RZ - 1, Blocks.FURNACE.defaultBlockState());
        set(level, bx + RX - 3, f1, bz + RZ - 1, Blocks.BLAST_FURNACE.defaultBlockState());
        set(level, bx + RX - 4, f1, bz + RZ - 1, Blocks.FURNACE.defaultBlockState());

        // ---- bookshelf wall along the -X side ----
        for (int dz = partZ + 2; dz <= RZ - 2; dz++) {
            set(level, bx - RX + 1, f1, bz + dz, Blocks.BOOKSHELF.defaultBlockState());
            set(level, bx - RX + 1, f1 + 1, bz + dz, Blocks.BOOKSHELF.defaultBlockState());
            if (r.nextInt(100) < 30) set(level, bx - RX + 1, f1 + 2, bz + dz, Blocks.BOOKSHELF.defaultBlockState());
        }
        // lectern by the bookshelves
        set(level, bx - RX + 2, f1, bz + partZ + 3, Blocks.LECTERN.defaultBlockState());

        // ---- iron-barred cell in the +X +Z corner ----
        for (int dz = RZ - 4; dz <= RZ - 1; dz++) {
            set(level, bx + RX - 4, f1, bz + dz, Blocks.IRON_BARS.defaultBlockState());
            set(level, bx + RX - 4, f1 + 1, bz + dz, Blocks.IRON_BARS.defaultBlockState());
        }
        // With the outer walls at +X and +Z, these bars close the cell at x bx+5..bx+8, z
        // bz+3..bz+6.
        for (int dx = RX - 4; dx <= RX - 1; dx++) { set(level, bx + dx, f1, bz + RZ - 4, Blocks.IRON_BARS.defaultBlockState());
            set(level, bx + dx, f1 + 1, bz + RZ - 4, Blocks.IRON_BARS.defaultBlockState()); }
        // bones, a skull and a cobweb in the cell; a barrel and an anvil nearby
        set(level, bx + RX - 2, f1, bz + RZ - 2, Blocks.BONE_BLOCK.defaultBlockState());
        set(level, bx + RX - 3, f1, bz + RZ - 2, Blocks.SKELETON_SKULL.defaultBlockState());
        set(level, bx + RX - 2, f1, bz + RZ - 3, Blocks.COBWEB.defaultBlockState());
        set(level, bx + RX - 6, f1, bz + RZ - 1, Blocks.BARREL.defaultBlockState());
        set(level, bx + RX - 7, f1, bz + RZ - 1, Blocks.DAMAGED_ANVIL.defaultBlockState());

        // ---- cobwebs in the upper back corners ----
        set(level, bx - RX + 1, f1 + 3, bz + RZ - 1, Blocks.COBWEB.defaultBlockState());
        set(level, bx + RX - 1, f1 + 3, bz + RZ - 1, Blocks.COBWEB.defaultBlockState());

        // ---- loot chest with the research log ----
        labLoot(level, new BlockPos(bx - RX + 3, f1, bz + partZ + 3), r);
    }

    /**
     * The ritual chamber on the -Z side of the partition: a scorched floor
     * patch, a crying obsidian / lodestone / lapis altar, an incomplete ring of
     * precious blocks with redstone torches and wire, bones, cobwebs and a
     * loot chest.
     */
    private static void buildRitualChamber(ServerLevel level, int bx, int baseY, int bz, int RX, int RZ, int partZ, Random r) {
        int f1 = baseY + 1;
        // With RZ 7 and partZ 1 this is bz-3. The ring at ±2 spans bz-5..bz-1, between the front
        // wall (bz-7) and the partition (bz+1).
        int cz = bz - (RZ - partZ) / 2;
        // This keeps the altar at least 3 blocks on the -Z side of the partition; with the current
        // constants it does not apply.
        if (cz >= bz + partZ) cz = bz + partZ - 3;
        // scorched floor patch around the altar
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            // A diamond of radius 4 around the altar; each block in it is scorched with 55%
            // chance.
            if (Math.abs(dx) + Math.abs(dz) <= 4 && r.nextInt(100) < 55)
                set(level, bx + dx, baseY, cz + dz,
                        r.nextBoolean() ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.BASALT.defaultBlockState());
        }
        // altar stack
        set(level, bx, f1, cz, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        set(level, bx, f1 + 1, cz, Blocks.LODESTONE.defaultBlockState());
        set(level, bx, f1 + 2, cz, Blocks.LAPIS_BLOCK.defaultBlockState());
        // ring of eight positions, about 30% left empty
        int[][] ring = {{2, 0}, {-2, 0}, {0, 2}, {0, -2}, {2, 2}, {2, -2}, {-2, 2}, {-2, -2}};
        BlockState[] mats = {Blocks.LAPIS_BLOCK.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState(),
                Blocks.COPPER_BLOCK.defaultBlockState(), Blocks.QUARTZ_BLOCK.defaultBlockState(),
                Blocks.EMERALD_BLOCK.defaultBlockState(), Blocks.NETHERITE_BLOCK.defaultBlockState()};
        for (int i = 0; i < ring.length; i++) {
            // Each ring slot is left empty with 30% chance. Corner slots that get a block also get
            // a torch on top 70% of the time.
            if (r.nextInt(100) < 30) continue;
            BlockState m = mats[r.nextInt(mats.length)];
            set(level, bx + ring[i][0], f1, cz + ring[i][1], m);
            boolean isCorner = Math.abs(ring[i][0]) == 2 && Math.abs(ring[i][1]) == 2;
            if (isCorner && r.nextInt(100) < 70)
                set(level, bx + ring[i][0], f1 + 1, cz + ring[i][1], Blocks.REDSTONE_TORCH.defaultBlockState());
        }
        // broken redstone lines in front of and behind the altar
        for (int dx = -2; dx <= 2; dx++) {
            if (r.nextInt(100) < 45) set(level, bx + dx, f1, cz - 2, Blocks.REDSTONE_WIRE.defaultBlockState());
            if (r.nextInt(100) < 45) set(level, bx + dx, f1, cz + 2, Blocks.REDSTONE_WIRE.defaultBlockState());
        }
        set(level, bx - RX + 2, f1 + 3, cz - 1, Blocks.SOUL_LANTERN.defaultBlockState());
        set(level, bx + RX - 2, f1 + 3, cz - 1, Blocks.SOUL_LANTERN.defaultBlockState());
        // remains around the altar
        set(level, bx + 2, f1, cz + 1, Blocks.SKELETON_SKULL.defaultBlockState());
        set(level, bx + 2, f1, cz, Blocks.BONE_BLOCK.defaultBlockState());
        set(level, bx - 2, f1, cz - 1, Blocks.SKELETON_SKULL.defaultBlockState());
        set(level, bx - 1, f1, cz - 2, Blocks.BONE_BLOCK.defaultBlockState());
        set(level, bx, f1 + 1, cz + 1, Blocks.COBWEB.defaultBlockState());
        set(level, bx + 1, f1 + 1, cz - 1, Blocks.COBWEB.defaultBlockState());
        if (r.nextBoolean()) set(level, bx + 3, f1, cz + 2, Blocks.MAGMA_BLOCK.defaultBlockState());
        // The chest is placed last in the chamber, so it replaces any ring block or wire already
        // at that spot.
        ritualLoot(level, new BlockPos(bx - 2, f1, cz + 2), r);
    }

    private static void labLoot(ServerLevel level, BlockPos pos, Random r) {
        if (!level.isLoaded(pos)) return;
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        try {
            // Without a container block entity, the chest is left empty.
            if (!(level.getBlockEntity(pos) instanceof Container c) || c.getContainerSize() <= 0) return;
            ItemStack log = new ItemStack(Items.WRITTEN_BOOK);
            log.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                    Filterable.passThrough("Research Log — Cleansing"), "the lab", 0,
                    List.of(
                    Filterable.passThrough(Component.literal("Entry 1.\nSomething is wrong with the world, and it will not fix itself. We tried everything we know — nothing holds. Someone remembered an old story about an altar that supposedly \"calms\" places like this. Out of desperation we decided to test it.")),
                    Filterable.passThrough(Component.literal("Entry 9.\nWe put together almost all of it from those drawings: a black weeping stone at the bottom, a lodestone on it, a diamond on top. We are still missing the ring around it — eight blocks. The ones who go out for materials stop coming back.")),
                    Filterable.passThrough(Component.literal("Entry 14.\nThe cells are empty. Whatever we were holding either broke out or was never there. The lights die on their own. Nobody pretends we are \"studying\" anything anymore. We just wait.")),
                    Filterable.passThrough(Component.literal("Entry 21.\nThe ring was never finished, and there is no time left. Tonight we light what we have. If you found this — finish it, find the rest of the pages. And when it begins — do not run. We ran, I think."))
            ), false));
            log.set(DataComponents.CUSTOM_NAME, Component.literal("Research Log"));
            // The log goes in first, while the chest is empty, so it always finds a slot.
            putItem(c, r, log);
            // Ranges: iron 3..7, gold 1..4, redstone 4..11, bottles 1..3, paper 2..6, books 1..3.
            putItem(c, r, new ItemStack(Items.IRON_INGOT, 3 + r.nextInt(5)));
            putItem(c, r, new ItemStack(Items.GOLD_INGOT, 1 + r.nextInt(4)));
            putItem(c, r, new ItemStack(Items.REDSTONE, 4 + r.nextInt(8)));
            putItem(c, r, new ItemStack(Items.GLASS_BOTTLE, 1 + r.nextInt(3)));
            putItem(c, r, new ItemStack(Items.PAPER, 2 + r.nextInt(5)));
            putItem(c, r, new ItemStack(Items.BOOK, 1 + r.nextInt(3)));
            if (r.nextBoolean()) putItem(c, r, new ItemStack(Items.EXPERIENCE_BOTTLE, 1 + r.nextInt(3)));
            c.setChanged();
        } catch (Throwable ignored) {}
    }

    private static void ritualLoot(ServerLevel level, BlockPos pos, Random r) {
        if (!level.isLoaded(pos)) return;
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        try {
            if (!(level.getBlockEntity(pos) instanceof Container c) || c.getContainerSize() <= 0) return;
            // Ranges: diamonds 2..5, crying obsidian 1..3, gold blocks 1..2, torches 2..4, pearls
            // 1..2. The nether star is 1 in 3; the enchanted apple is 1 in 2.
            putItem(c, r, new ItemStack(Items.DIAMOND, 2 + r.nextInt(4)));
            putItem(c, r, new ItemStack(Items.LODESTONE));
            putItem(c, r, new ItemStack(Items.CRYING_OBSIDIAN, 1 + r.nextInt(3)));
            putItem(c, r, new ItemStack(Items.GOLD_BLOCK, 1 + r.nextInt(2)));
            putItem(c, r, new ItemStack(Items.REDSTONE_TORCH, 2 + r.nextInt(3)));
            putItem(c, r, new ItemStack(Items.ENDER_PEARL, 1 + r.nextInt(2)));
            if (r.nextInt(3) == 0) putItem(c, r, new ItemStack(Items.NETHER_STAR));
            if (r.nextBoolean()) putItem(c, r, new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
            c.setChanged();
        } catch (Throwable ignored) {}
    }

    /** Puts the stack into a random empty slot; gives up after 8 tries. */
    private static void putItem(Container c, Random r, ItemStack st) {
        // Occupied slots are retried up to 8 times; after that the stack is dropped. Callers
        // guarantee a positive size for nextInt.
        for (int tries = 0; tries < 8; tries++) {
            int i = r.nextInt(c.getContainerSize());
            if (c.getItem(i).isEmpty()) { c.setItem(i, st); return; }
        }
    }
}
