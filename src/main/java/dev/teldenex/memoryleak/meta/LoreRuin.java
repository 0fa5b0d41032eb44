/*
 * Builds small ruined stone houses in the overworld near players, each with a loot chest holding a
 * diary. tick splits chunk space into square regions and seeds a Random from each region's
 * coordinates, so a region always makes the same yes-or-no choice and picks the same candidate
 * chunk. A candidate within three chunks of a player goes to tryBuild, which checks the ground and
 * a buried marker, then calls build. RESOLVED is shared across calls and stops a chunk from being
 * checked again once it has been built or rejected.
 */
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class LoreRuin {

    private LoreRuin() {}

    /**
     * Holds keys from key() for chunks that are finished, whether built or rejected; a concurrent
     * set, so adds and lookups need no outside locking.
     */
    private static final Set<String> RESOLVED = ConcurrentHashMap.newKeySet();
    /**
     * Countdown that starts at 0, so the first tick scans; after each scan it resets to 40, so a
     * scan runs on every 40th call.
     */
    private static int scanCd = 0;
    private static final long SALT = 83903566402126L;

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.loreRuin) return;
        if (--scanCd > 0) return;
        scanCd = 40;
        // A region is at least 8 chunks wide; sep = spacing - 6 keeps the candidate offset in [0,
        // spacing - 7], so candidates in neighbouring regions are at least 7 chunks apart (spacing
        // 8 gives offsets 0 or 1).
        int spacing = Math.max(8, cfg.loreRuinSpacing);
        int sep = Math.max(1, spacing - 6);
        // Percent of regions that hold a ruin, clamped to 0..100; 0 gives no ruins and 100 puts
        // one in every region.
        int chance = Math.max(0, Math.min(100, cfg.loreRuinRegionChance));

        try {
        for (ServerLevel level : server.getAllLevels()) {
            if (!level.dimension().equals(Level.OVERWORLD)) continue;
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                int pcx = player.blockPosition().getX() >> 4;
                int pcz = player.blockPosition().getZ() >> 4;
                // floorDiv rounds toward negative infinity, so with spacing 8 chunk -1 falls in
                // region -1, not region 0.
                int prx = Math.floorDiv(pcx, spacing);
                int prz = Math.floorDiv(pcz, spacing);
                // Each region deterministically decides whether it holds a ruin and in which chunk
                for (int gx = -1; gx <= 1; gx++)
                for (int gz = -1; gz <= 1; gz++) {
                    int regionX = prx + gx, regionZ = prz + gz;
                    // The order of draws matters: the chance roll comes first, then the x offset,
                    // then the z offset; changing it would move every ruin.
                    Random rr = new Random(regionX * 341873128712L + regionZ * 132897987541L + SALT);
                    if (rr.nextInt(100) >= chance) continue;
                    int tcx = regionX * spacing + rr.nextInt(sep);
                    int tcz = regionZ * spacing + rr.nextInt(sep);
                    // Only candidates within 3 chunks of the player on both axes are built, which
                    // keeps building close to where chunks are loaded.
                    if (Math.abs(tcx - pcx) > 3 || Math.abs(tcz - pcz) > 3) continue;
                    String k = key(level, tcx, tcz);
                    if (RESOLVED.contains(k)) continue;
                    // Block centre of the candidate chunk, for example chunk 3 maps to block 3 *
                    // 16 + 8 = 56.
                    int bx = (tcx << 4) + 8, bz = (tcz << 4) + 8;
                    // Y 80 is only a probe for whether this column's chunk is loaded; unloaded
                    // candidates are skipped without being recorded, so a later scan retries them.
                    if (!level.isLoaded(new BlockPos(bx, 80, bz))) continue;
                    tryBuild(level, bx, bz, k);
                }
            }
        }
        } catch (Throwable e) {}
    }

    /**
     * Builds a ruin at once about 10 blocks in front of the player, using an unseeded Random and
     * skipping the region, RESOLVED and marker checks; returns false if anything throws. With yaw
     * 0 the offset is +10 on z, and with yaw 90 it is -10 on x.
     */
    public static boolean force(ServerLevel level, ServerPlayer player) {
        try {
            double yaw = Math.toRadians(player.getYRot());
            int bx = (int) Math.floor(player.getX() - Math.sin(yaw) * 10);
            int bz = (int) Math.floor(player.getZ() + Math.cos(yaw) * 10);
            int surf = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
            build(level, bx, surf, bz, new Random());
            return true;
        } catch (Throwable t) { return false; }
    }

    private static String key(ServerLevel level, int cx, int cz) {
        return level.dimension().toString() + ":" + cx + ":" + cz;
    }

    /**
     * The heightmap value is the first air position above the top solid non-leaf block, so baseY
     * becomes the ruin's floor level. Surfaces below 50 or above 200 are rejected for good.
     */
    private static void tryBuild(ServerLevel level, int bx, int bz, String k) {
        int baseY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        if (baseY < 50 || baseY > 200) { RESOLVED.add(k); return; }
        BlockPos marker = new BlockPos(bx, baseY - 1, bz);
        // An unloaded marker position returns without recording the key, so the chunk is tried
        // again on a later scan.
        if (!level.isLoaded(marker)) return;
        BlockState below = level.getBlockState(marker);
        // A fluid under the floor means water or lava at the surface, so the chunk is rejected for
        // good.
        if (!below.getFluidState().isEmpty()) { RESOLVED.add(k); return; }
        // A chiseled stone brick marker means a ruin was already built here (under the centre's floor, up to
        // seven blocks under the roof)
        for (int y = baseY - 1; y >= baseY - 7; y--)
            if (level.getBlockState(new BlockPos(bx, y, bz)).is(Blocks.CHISELED_STONE_BRICKS)) { RESOLVED.add(k); return; }

        // The layout seed comes from the block position, so the same site always gives the same
        // layout.
        long seed = bx * 341873128712L + bz * 132897987541L + SALT;
        build(level, bx, baseY, bz, new Random(seed));
        RESOLVED.add(k);
    }

    /**
     * Writes are skipped in unloaded chunks, so a ruin at the edge of loaded terrain can be left
     * partly built; flag 2 sends the change to clients.
     */
    private static void set(ServerLevel level, int x, int y, int z, BlockState st) {
        BlockPos p = new BlockPos(x, y, z);
        if (level.isLoaded(p)) level.setBlock(p, st, 2);
    }

    /**
     * Six outcomes: cases 4 and 5 both give stone bricks, so plain stone bricks come up 2 times in
     * 6.
     */
    private static BlockState wall(Random r) {
        switch (r.nextInt(6)) {
            case 0: return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
            case 1: return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
            case 2: return Blocks.COBBLESTONE.defaultBlockState();
            case 3: return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
            default: return Blocks.STONE_BRICKS.defaultBlockState();
        }
    }

    /**
     * One in three foundation blocks is cobblestone.
     */
    private static BlockState foundation(Random r) {
        return r.nextInt(3) == 0 ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * Cases 3 and 4 give stone bricks, so 2 times in 5.
     */
    private static BlockState floorBlock(Random r) {
        switch (r.nextInt(5)) {
            case 0: return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
            case 1: return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
            case 2: return Blocks.GRAVEL.defaultBlockState();
            default: return Blocks.STONE_BRICKS.defaultBlockState();
        }
    }

    /**
     * R = 4 gives a 9 by 9 footprint, and H = 4 puts the wall top at baseY + 4 and the roof at
     * baseY + 5.
     */
    private static void build(ServerLevel level, int bx, int baseY, int bz, Random r) {
        final int R = 4;
        final int H = 4;
        int top = baseY + H;

        for (int dx = -R; dx <= R; dx++)
        for (int dz = -R; dz <= R; dz++) {
            int x = bx + dx, z = bz + dz;
            // Clears from the floor up to top + 2, one block above the roof layer.
            for (int y = baseY; y <= top + 2; y++) set(level, x, y, z, Blocks.AIR.defaultBlockState());
            int ct = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The height is read after clearing, so foundation reaches down to each column's own
            // ground; with ground at 60 and baseY 64 it fills 59 to 63, and level ground gets a
            // single layer at baseY - 1.
            int from = Math.min(ct - 1, baseY - 1);
            for (int y = from; y <= baseY - 1; y++) set(level, x, y, z, foundation(r));
        }

        for (int dx = -R; dx <= R; dx++)
        for (int dz = -R; dz <= R; dz++) set(level, bx + dx, baseY, bz + dz, floorBlock(r));

        for (int y = baseY + 1; y <= top; y++)
        for (int dx = -R; dx <= R; dx++)
        for (int dz = -R; dz <= R; dz++) {
            // Only the outer ring of the 9 by 9 square gets wall blocks; the inside stays open.
            boolean perim = (Math.abs(dx) == R || Math.abs(dz) == R);
            if (!perim) continue;
            boolean corner = Math.abs(dx) == R && Math.abs(dz) == R;
            // The doorway is the middle of the dz = -R wall, two blocks tall (baseY + 1 and baseY
            // + 2).
            boolean door = (dz == -R && dx == 0 && y <= baseY + 2);
            if (door) continue;
            // Walls crumble more towards the top; corners always stand
            int miss = (y == top) ? 55 : (y == top - 1) ? 28 : 10;
            if (!corner && r.nextInt(100) < miss) continue;
            // At head height, 35 percent of the wall blocks that remain become iron bars, which
            // act as windows.
            if (!corner && y == baseY + 2 && r.nextInt(100) < 35)
                set(level, bx + dx, y, bz + dz, Blocks.IRON_BARS.defaultBlockState());
            else
                set(level, bx + dx, y, bz + dz, wall(r));
        }

        for (int dx = -R; dx <= R; dx++)
        for (int dz = -R; dz <= R; dz++) {
            // Each roof position has a 45 percent chance of being left open; the edge ring uses
            // logs and the inside uses planks.
            if (r.nextInt(100) < 45) continue;
            BlockState rb = (Math.abs(dx) == R || Math.abs(dz) == R)
                    ? Blocks.OAK_LOG.defaultBlockState() : Blocks.OAK_PLANKS.defaultBlockState();
            set(level, bx + dx, top + 1, bz + dz, rb);
        }

        set(level, bx - R + 1, baseY + 1, bz - R + 1, Blocks.COBWEB.defaultBlockState());
        set(level, bx + R - 1, baseY + 1, bz - R + 1, Blocks.COBWEB.defaultBlockState());
        set(level, bx - R + 1, baseY + 2, bz + R - 1, Blocks.COBWEB.defaultBlockState());
        if (r.nextBoolean()) set(level, bx, baseY + 2, bz, Blocks.COBWEB.defaultBlockState());

        set(level, bx, baseY + 1, bz, Blocks.SKELETON_SKULL.defaultBlockState());
        set(level, bx + 1, baseY + 1, bz, Blocks.BONE_BLOCK.defaultBlockState());
        set(level, bx, baseY + 1, bz + 1, Blocks.BONE_BLOCK.defaultBlockState());

        set(level, bx, baseY + 1, bz - R + 1, Blocks.OAK_PLANKS.defaultBlockState());
        // The block at baseY + 1 just inside the doorway is always planks; half the time
        // cobblestone sits above it, partly blocking the opening.
        if (r.nextBoolean()) set(level, bx, baseY + 2, bz - R + 1, Blocks.COBBLESTONE.defaultBlockState());
        set(level, bx - 1, baseY + 1, bz - R + 1, Blocks.COBWEB.defaultBlockState());

        set(level, bx - R + 1, baseY + 1, bz + R - 1, Blocks.CRAFTING_TABLE.defaultBlockState());
        set(level, bx - R + 2, baseY + 1, bz + R - 1, Blocks.FURNACE.defaultBlockState());
        set(level, bx - R + 1, baseY + 1, bz, Blocks.TORCH.defaultBlockState());

        // The chest goes in the inner corner at (+3, +3), away from the doorway side.
        loot(level, new BlockPos(bx + R - 1, baseY + 1, bz + R - 1), r);

        set(level, bx, baseY - 1, bz, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());

        // Records the ruin's position under the "ruin" label; any failure here is ignored so that
        // the built ruin is kept.
        try { StructureRegistry.record(level,
                new BlockPos(bx, baseY, bz), "ruin"); } catch (Throwable ignored) {}
    }

    private static void loot(ServerLevel level, BlockPos pos, Random r) {
        if (!level.isLoaded(pos)) return;
        // Flag 3 also updates neighbouring blocks, so the chest appears and connects right away.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        try {
            Object be = level.getBlockEntity(pos);
            // If no container block entity is found, the chest is left empty.
            if (!(be instanceof Container c) || c.getContainerSize() <= 0) return;

            ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
            book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                    Filterable.passThrough("last entry"), "???", 0,
                    List.of(
                        Filterable.passThrough(Component.literal("Day 1.\nFound this place. The walls still hold. I will wait here until things... settle down.")),
                        Filterable.passThrough(Component.literal("Day 4.\nAt night it walks around outside. I barricaded the door. I can hear footsteps on the roof.")),
                        Filterable.passThrough(Component.literal("Day 6.\nThe lights go out on their own. Mobs do not burn in the sun. This is not a bug. It knows I am here.")),
                        Filterable.passThrough(Component.literal("Day 7.\nThe door will not hold. If you are reading this — do not stay. Run while you still can."))
                    ), false));
            book.set(DataComponents.CUSTOM_NAME, Component.literal("A Survivor's Diary"));
            putItem(c, r, book);
            // An extra lore fragment book appears in about 8 percent of chests.
            if (r.nextInt(100) < 8) putItem(c, r, LoreFragments.randomFragmentBook(r));
            putItem(c, r, new ItemStack(Items.BREAD, 1 + r.nextInt(2)));
            putItem(c, r, new ItemStack(Items.IRON_SWORD));
            putItem(c, r, new ItemStack(Items.TORCH, 2 + r.nextInt(4)));
            putItem(c, r, new ItemStack(Items.BONE, 1 + r.nextInt(3)));
            if (r.nextBoolean()) putItem(c, r, new ItemStack(Items.ENDER_PEARL));
            c.setChanged();
        } catch (Throwable ignored) {}
    }

    /**
     * Tries up to 8 random slots and puts the stack in the first empty one; if all 8 land on
     * filled slots, the stack is not placed.
     */
    private static void putItem(Container c, Random r, ItemStack st) {
        for (int tries = 0; tries < 8; tries++) {
            // nextInt needs a positive bound, which the size check in loot already ensures.
            int i = r.nextInt(c.getContainerSize());
            if (c.getItem(i).isEmpty()) { c.setItem(i, st); return; }
        }
    }
}
