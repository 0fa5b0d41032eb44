/*
 * Temporarily alters a solid block near a player once integrity falls below a configured
 * threshold, then puts it back. tick first counts down every outstanding warp and reverts the
 * expired ones. Then, if the effect is enabled and integrity is below the threshold, it waits out
 * a shared cooldown and tries players in turn until one warp succeeds. Automatic warps only rotate
 * a block, while the debug hook can also swap it for a palette block. Each change is recorded in
 * ACTIVE with its original state and a lifetime, and restoreAll flushes every entry at once.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockWarp {
    private BlockWarp() {}

    private final static Random RNG = new Random();

    // Sparse, rare event; ramps up as integrity drops.
    private static int cooldown = 600;

    /**
     * One pending warp; original is written back when ticksLeft runs out, but only if the block
     * still equals placed.
     */
    private static final class Entry {
        final ServerLevel level;
        final BlockPos pos;
        final BlockState original;
        final BlockState placed;
        int ticksLeft;
        Entry(ServerLevel l, BlockPos p, BlockState o, BlockState pl, int t) {
            level = l; pos = p; original = o; placed = pl; ticksLeft = t;
        }
    }

    /**
     * Shared across all levels; isActive scans it linearly, so a position that is already warped
     * is never picked again while it is pending.
     */
    private static final List<Entry> ACTIVE = new ArrayList<>();

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();

        // revert expired warps; runs regardless of toggle so a mid-session disable still restores blocks
        if (!ACTIVE.isEmpty()) {
            Iterator<Entry> it = ACTIVE.iterator();
            while (it.hasNext()) {
                Entry e = it.next();
                // Pre-decrement, so an entry created with 200 reverts on the tick its counter
                // reaches 0; removing through the iterator keeps the loop valid.
                if (--e.ticksLeft > 0) continue;
                restoreEntry(e);
                it.remove();
            }
        }

        if (!cfg.blockWarp) return;
        if (integrity >= cfg.blockWarpIntegrity) return;   // stay dormant above the threshold
        // The cooldown only counts down while integrity is below the threshold, so time spent
        // above it does not shorten the next wait.
        if (--cooldown > 0) return;

        // frac is how far integrity sits below the threshold as a share of it, capped at 1;
        // Math.max avoids dividing by a threshold under 1. With threshold 50 and integrity 30,
        // frac = 20/50 = 0.4.
        float frac = (float) Math.min(1.0, (cfg.blockWarpIntegrity - integrity) / Math.max(1.0, cfg.blockWarpIntegrity));
        // The next wait is 900 to 1499 ticks minus up to 400; with frac 0.4 it drops by 160 to
        // 740..1339, and the floor below keeps it at 500 or more.
        cooldown = 900 + RNG.nextInt(600) - (int) (400f * frac);
        if (cooldown < 500) cooldown = 500;

        // Stops at the first success, so one trigger changes at most one block; later players only
        // get a turn when earlier ones yielded no candidate.
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer p : level.players()) {
                if (p.isSpectator()) continue;
                if (warp(level, p)) return;
            }
        }
    }

    // Debug hook
    public static boolean forceWarp(ServerLevel level, ServerPlayer p) {
        // Prefer a visible rotation; if no rotatable surface nearby, fall back to block swap.
        if (warp(level, p, 10, 6, 400)) return true;
        // The swap fallback searches a smaller box but with the same 400 samples.
        return warpSwap(level, p, 8, 5, 400);
    }

    private static boolean warp(ServerLevel level, ServerPlayer player) {
        // Automatic warps search a 13x9x13 box around the player with only 24 random samples, so a
        // trigger can find nothing and simply wait out the new cooldown.
        return warp(level, player, 6, 4, 24);
    }

    private static final Rotation[] ROTATIONS = {
        Rotation.CLOCKWISE_90, Rotation.COUNTERCLOCKWISE_90, Rotation.CLOCKWISE_180
    };

    private static boolean warp(ServerLevel level, ServerPlayer player, int hRadius, int vRadius, int attempts) {
        BlockPos base = player.blockPosition();

        for (int i = 0; i < attempts; i++) {
            // Offsets are uniform in -hRadius..hRadius horizontally and -vRadius..vRadius
            // vertically; samples may repeat.
            int dx = RNG.nextInt(hRadius * 2 + 1) - hRadius;
            int dy = RNG.nextInt(vRadius * 2 + 1) - vRadius;
            int dz = RNG.nextInt(hRadius * 2 + 1) - hRadius;
            BlockPos pos = base.offset(dx, dy, dz);

            // The filters below leave only loaded, unwarped, full-render blocks without block
            // entities, so a restore only has to write back a plain block state.
            if (!level.isLoaded(pos)) continue;
            if (isActive(level, pos)) continue;

            BlockState st = level.getBlockState(pos);
            if (st.isAir() || st.liquid()) continue;
            if (!st.isSolidRender()) continue;
            if (st.hasBlockEntity()) continue;
            if (st.is(Blocks.BEDROCK) || st.is(Blocks.OBSIDIAN)) continue;

            // only blocks whose state actually changes under rotation (axis/facing properties)
            BlockState warped = null;
            // Tries 90 degrees clockwise, then counterclockwise, then 180, and keeps the first one
            // that yields a different state; a block with a facing or axis changes, a plain cube
            // does not.
            for (Rotation r : ROTATIONS) {
                BlockState rot = st.rotate(r);
                if (!rot.equals(st)) { warped = rot; break; }
            }
            if (warped == null) continue;   // e.g. fully-solid terrain cube - skip

            level.setBlockAndUpdate(pos, warped);
            // Lifetime is 200 to 599 ticks.
            ACTIVE.add(new Entry(level, pos, st, warped, 200 + RNG.nextInt(400)));
            return true;
        }
        return false;
    }

    // off-palette block-type swap - one visibly wrong face is enough to read as corruption
    private static final Block[] SWAP_PALETTE = {
        Blocks.RED_CONCRETE, Blocks.NETHERRACK, Blocks.BOOKSHELF,
        Blocks.AMETHYST_BLOCK, Blocks.MOSS_BLOCK, Blocks.CRYING_OBSIDIAN
    };

    private static boolean warpSwap(ServerLevel level, ServerPlayer player, int hRadius, int vRadius, int attempts) {
        BlockPos base = player.blockPosition();

        for (int i = 0; i < attempts; i++) {
            int dx = RNG.nextInt(hRadius * 2 + 1) - hRadius;
            int dy = RNG.nextInt(vRadius * 2 + 1) - vRadius;
            int dz = RNG.nextInt(hRadius * 2 + 1) - hRadius;
            BlockPos pos = base.offset(dx, dy, dz);

            if (!level.isLoaded(pos)) continue;
            if (isActive(level, pos)) continue;

            BlockState st = level.getBlockState(pos);
            if (st.isAir() || st.liquid()) continue;
            if (!st.isSolidRender()) continue;
            if (st.hasBlockEntity()) continue;
            if (st.is(Blocks.BEDROCK) || st.is(Blocks.OBSIDIAN)) continue;

            // If the random palette block matches the current state, red concrete is tried
            // instead; if that matches too, the block already is red concrete and the sample is
            // skipped.
            BlockState swapped = SWAP_PALETTE[RNG.nextInt(SWAP_PALETTE.length)].defaultBlockState();
            if (swapped.equals(st)) swapped = Blocks.RED_CONCRETE.defaultBlockState();
            if (swapped.equals(st)) continue;

            level.setBlockAndUpdate(pos, swapped);
            ACTIVE.add(new Entry(level, pos, st, swapped, 200 + RNG.nextInt(400)));
            return true;
        }
        return false;
    }

    private static boolean isActive(ServerLevel level, BlockPos pos) {
        for (Entry e : ACTIVE) if (e.level == level && e.pos.equals(pos)) return true;
        return false;
    }

    private static void restoreEntry(Entry e) {
        // player already broke/edited it to something else - leave it alone
        if (!e.level.getBlockState(e.pos).equals(e.placed)) return;
        e.level.setBlockAndUpdate(e.pos, e.original);
    }

    // restores every outstanding warp so no warped block is stranded.
    public static void restoreAll() {
        // Every entry is restored even if its timer has not run out; the list is cleared
        // afterwards rather than during iteration.
        for (Entry e : ACTIVE) restoreEntry(e);
        ACTIVE.clear();
    }
}
