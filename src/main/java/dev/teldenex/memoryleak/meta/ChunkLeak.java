/*
 * Briefly hollows out the top layers of a chunk next to a player once integrity falls to a
 * configured floor, then fills them back. tick always runs maintain first, so a pending collapse
 * counts down and is restored even when the effect is off. Only with no collapse pending does it
 * count down the cooldown and roll a 1-in-16000 chance. carve records each removed block in ACTIVE
 * before replacing it with air, and restoreNow writes back only the cells that are still air.
 * onSessionStart clears the list without writing anything back and sets a fresh cooldown.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ChunkLeak {
    private ChunkLeak() {}

    private final static Random RNG = new Random();

    // how many blocks below the surface each column is carved
    private static final int DEPTH = 12;

    /**
     * cooldown counts ticks until a collapse may be rolled; ticksLeft counts how long the current
     * collapse stays visible.
     */
    private static int cooldown = 0;
    private static int ticksLeft = 0;

    // each carved block remembers what was there so restore puts it back
    private static final class Cell {
        final ServerLevel level;
        final BlockPos pos;
        final BlockState original;
        Cell(ServerLevel l, BlockPos p, BlockState o) { level = l; pos = p; original = o; }
    }

    /**
     * A non-empty list means a collapse is showing; tick uses that to allow only one at a time.
     */
    private static final List<Cell> ACTIVE = new ArrayList<>();

    // Fresh timer per session
    public static void onSessionStart() {
        ACTIVE.clear();
        ticksLeft = 0;
        // The first collapse is possible 6000 to 11999 counted ticks into the session.
        cooldown = 6000 + RNG.nextInt(6000);
    }

    public static void tick(MinecraftServer server, double integrity) {
        maintain();   // always, so a toggled-off effect can't strand air

        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.metaEffects || !cfg.chunkLeak) return;
        if (integrity > cfg.chunkLeakFloor) return;
        if (!ACTIVE.isEmpty()) return;   // one collapse at a time

        // This decrements only on ticks that pass every gate above it, so time spent disabled,
        // above the floor or with a collapse pending does not count.
        if (cooldown > 0) { cooldown--; return; }
        // 1-in-16000 chance per tick once the cooldown has run out
        if (RNG.nextInt(16000) != 0) return;

        for (ServerLevel level : server.getAllLevels()) {
            List<ServerPlayer> players = level.players();
            if (players.isEmpty()) continue;
            // One random player per level, spectators included; if carving near that player
            // removes nothing, the next level is tried.
            ServerPlayer player = players.get(RNG.nextInt(players.size()));
            if (carve(level, player)) {
                // After a success the cooldown is 6000 to 13199 ticks; after a pass with no
                // success it stays at 0, so the roll repeats every tick.
                cooldown = 6000 + RNG.nextInt(7200);
                return;
            }
        }
    }

    // Debug hook
    public static boolean force(ServerLevel level, ServerPlayer player) {
        // Restores any pending collapse first so its cells are not mixed with the new ones.
        if (!ACTIVE.isEmpty()) restoreNow();
        return carve(level, player);
    }

    private static boolean carve(ServerLevel level, ServerPlayer player) {
        BlockPos origin = player.blockPosition();
        // >> 4 floor-divides by 16, so negative coordinates map correctly (x = -1 is chunk -1); <<
        // 4 turns a chunk number back into its lowest block coordinate.
        int pcx = origin.getX() >> 4, pcz = origin.getZ() >> 4;

        // pick a random horizontally adjacent chunk
        int[][] dirs = {{1,0},{-1,0},{0,1},{0,-1}};
        int[] d = dirs[RNG.nextInt(dirs.length)];
        int baseX = (pcx + d[0]) << 4;
        int baseZ = (pcz + d[1]) << 4;

        int worldBottom = level.getMinY();
        int removed = 0;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = baseX + dx, z = baseZ + dz;
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                // Each column is walked from the heightmap value down DEPTH blocks inclusive, so
                // up to 13 positions, clamped at the world's minimum y.
                int bottom = Math.max(worldBottom, top - DEPTH);
                for (int y = top; y >= bottom; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.isLoaded(pos)) continue;
                    BlockState st = level.getBlockState(pos);
                    // Air is skipped so restore never records or writes air; bedrock and blocks
                    // with block entities stay in place.
                    if (st.isAir() || st.is(Blocks.BEDROCK) || st.hasBlockEntity()) continue;
                    ACTIVE.add(new Cell(level, pos, st));
                    // UPDATE_CLIENTS sends the change to clients without neighbour updates, so the
                    // blocks around the hole do not react to it.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    removed++;
                }
            }
        }
        // The timer and sound are only set when at least one block was removed.
        if (removed == 0) return false;   // nothing loaded = nothing faked

        // visible for 12-24 s, then filled back
        ticksLeft = 240 + RNG.nextInt(240);

        // brief audio tell at the carved chunk
        level.playSound(null, new BlockPos(baseX + 8, origin.getY(), baseZ + 8),
            SoundEvents.PORTAL_TRIGGER, SoundSource.AMBIENT, 0.7f, 0.4f);
        return true;
    }

    // Restore once the timer elapses
    private static void maintain() {
        if (ACTIVE.isEmpty()) return;
        // With ticksLeft 240, the restore happens on the 241st call, once 240 decrements have
        // brought it to 0.
        if (ticksLeft > 0) { ticksLeft--; return; }
        restoreNow();
    }

    private static void restoreNow() {
        // Walks from newest to oldest; a cell is refilled only if it is still air, so anything
        // placed in the hole meanwhile stays, and each write is caught on its own so one failing
        // cell does not stop the rest.
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            Cell c = ACTIVE.get(i);
            try {
                if (c.level.getBlockState(c.pos).isAir()) {
                    c.level.setBlock(c.pos, c.original, Block.UPDATE_CLIENTS);
                }
            } catch (Throwable ignored) {}
        }
        ACTIVE.clear();
        ticksLeft = 0;
    }

    public static void restoreAll(MinecraftServer server) {
        restoreNow();
    }
}
