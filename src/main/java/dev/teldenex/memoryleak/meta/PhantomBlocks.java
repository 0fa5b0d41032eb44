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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Phantom blocks: below 40% integrity, a solid block near a player is briefly swapped for
 * sculk or a cobweb, then put back when its lifetime runs out - but only if the placed
 * block is still there. One placement per roll; forced placements happen immediately.
 */
public final class PhantomBlocks {

    /**
     * Static utility; all state below is shared across every level and player.
     */
    private PhantomBlocks() {}

    private static final Random RNG = new Random();

    /**
     * Ticks until the next placement roll. Re-rolled to 700..1499 ticks, reduced by up to
     * 400 ticks as integrity drops below 40%, with a floor of 300 ticks (15s).
     */
    private static int cooldown = 400;

    /** One live phantom block and how long until it is restored on its own. */
    private static final class Entry {
        final ServerLevel level;
        final BlockPos pos;
        final BlockState original;
        final BlockState placed;
        int ticksLeft;
        Entry(ServerLevel level, BlockPos pos, BlockState original, BlockState placed, int ticksLeft) {
            this.level = level; this.pos = pos; this.original = original;
            this.placed = placed; this.ticksLeft = ticksLeft;
        }
    }
    private static final List<Entry> ACTIVE = new ArrayList<Entry>();

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();

        // Every phantom block counts down its own lifetime and quietly restores.
        if (!ACTIVE.isEmpty()) {
            Iterator<Entry> it = ACTIVE.iterator();
            while (it.hasNext()) {
                Entry e = it.next();
                // Expiry runs before the config and integrity checks, so blocks already placed
                // still revert after the effect is turned off or integrity recovers. A lifetime of
                // 60 is restored on the 60th tick after placement.
                if (--e.ticksLeft > 0) continue;
                restoreEntry(e);
                // Removing through the iterator avoids a ConcurrentModificationException on
                // ACTIVE.
                it.remove();
            }
        }

        if (!cfg.phantomBlocks) return;
        // Placements only fire below 40% integrity.
        if (integrity >= 40) return;
        // The cooldown only counts down below 40; when it reaches zero a roll fires and the
        // cooldown is re-rolled, whether or not a spot is then found.
        if (--cooldown > 0) return;
        // Example: integrity 20 gives frac 0.5, so the next cooldown is 700..1499 - 200 =
        // 500..1299 ticks.
        float frac = (float) Math.min(1.0, (40 - integrity) / 40.0);
        cooldown = 700 + RNG.nextInt(800) - (int) (400 * frac);
        if (cooldown < 300) cooldown = 300;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                // Returning on the first success caps each roll at one placement across all
                // players.
                if (phantom(level, player)) return;
            }
        }
    }

    /** Forced trigger - places a phantom block right now. */
    public static boolean forcePhantom(ServerLevel level, ServerPlayer player) {
        return phantom(level, player);
    }

    /** Place one phantom block near the player; false if no suitable spot was found. */
    private static boolean phantom(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        for (int tries = 0; tries < 16; tries++) {
            int dx = RNG.nextInt(13) - 6;
            int dy = RNG.nextInt(7) - 3;
            int dz = RNG.nextInt(13) - 6;
            BlockPos pos = base.offset(dx, dy, dz);
            // Skipping positions already in ACTIVE stops a phantom being recorded as another
            // entry's "original", which would leave it in the world for good.
            if (!level.isLoaded(pos) || isActive(level, pos)) continue;
            BlockState st = level.getBlockState(pos);
            // Block entities are skipped because setBlockAndUpdate would discard their data, which
            // restoring the plain state cannot bring back.
            if (!st.isSolidRender() || st.hasBlockEntity()
                    || st.is(Blocks.BEDROCK) || st.is(Blocks.OBSIDIAN)) continue;

            BlockState creepy = (RNG.nextBoolean() ? Blocks.SCULK : Blocks.COBWEB).defaultBlockState();
            level.setBlockAndUpdate(pos, creepy);
            // Restored after 3-9s whether or not it was ever touched.
            ACTIVE.add(new Entry(level, pos, st, creepy, 60 + RNG.nextInt(120)));
            return true;
        }
        return false;
    }

    private static boolean isActive(ServerLevel level, BlockPos pos) {
        for (Entry e : ACTIVE) if (e.level == level && e.pos.equals(pos)) return true;
        return false;
    }

    /** Restore one entry's original block - only if it is still the one we placed. */
    private static void restoreEntry(Entry e) {
        BlockState now = e.level.getBlockState(e.pos);
        // Player destroyed it (or something replaced it): nothing to undo.
        if (!now.equals(e.placed)) return;
        e.level.setBlockAndUpdate(e.pos, e.original);
    }

    /** Undo every unfinished placement. */
    public static void restoreAll() {
        for (Entry e : ACTIVE) restoreEntry(e);
        // Entries whose block changed are discarded here too, not kept for a later retry.
        ACTIVE.clear();
    }
}
