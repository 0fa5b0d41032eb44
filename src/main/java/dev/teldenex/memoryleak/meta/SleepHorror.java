package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.registry.ModEntities;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntitySpawnReason;

/**
 * Sleeping is over. While integrity is at or below
 * {@link MemoryLeakConfig#sleepHorrorFloor}, each sleep may trigger once:
 *
 * <ol>
 *   <li><b>The figure at your bedside</b> (70%): a {@link GhostEntity} spawns
 *       in front of the sleeping player.</li>
 *   <li><b>Static, then break</b> (30%): the bed is destroyed with a burst of
 *       static and the player is woken up.</li>
 * </ol>
 *
 * <p>Server-tick driven; all per-tick work in a Throwable guard.
 */
public final class SleepHorror {
    private SleepHorror() {}

    /**
     * One generator shared by all players and levels.
     */
    private static final Random RNG = new Random();
    /** One trigger per sleep; cleared once the player is awake again. */
    private static final Map<UUID, Boolean> ACTED = new HashMap<>();

    /** Each player's last slept-in bed, kept after they're awake again. */
    private static final Map<UUID, BlockPos> LAST_BED = new HashMap<>();
    public static BlockPos lastBed(UUID id) { return LAST_BED.get(id); }

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        try {
        // reset the per-sleep flag for everyone who is awake, even when the
        // effect is disabled
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // This runs before the enabled and floor checks, so a player who wakes while the
                // effect is off is not left flagged.
                if (!player.isSleeping()) ACTED.remove(player.getUUID());
            }
        }

        // Integrity exactly at the floor still triggers.
        if (!cfg.metaEffects || !cfg.sleepHorror || integrity > cfg.sleepHorrorFloor) return;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer p : level.players()) {
                UUID id = p.getUUID();
                if (!p.isSleeping()) { ACTED.remove(id); continue; }
                Optional<BlockPos> bed = p.getSleepingPos();
                // An immutable copy is stored. The entry persists after waking.
                bed.ifPresent(pos -> LAST_BED.put(id, pos.immutable()));
                // one trigger per sleep, rolled at 1 in 40 per tick
                if (Boolean.TRUE.equals(ACTED.get(id))) continue;
                // At 1 in 40 per tick the expected wait is 40 ticks, and the chance within 100
                // ticks is about 92%.
                if (RNG.nextInt(40) != 0) continue;
                // The flag is set before acting, so a throw below still counts as this sleep's
                // trigger.
                ACTED.put(id, Boolean.TRUE);
                // nextInt(100) values 0–69 give the ghost (70%) and 70–99 break the bed (30%).
                if (RNG.nextInt(100) < 70) spawnGhost(level, p);
                else                       breakBed(level, p, bed.orElse(p.blockPosition()));
            }
        }
        } catch (Throwable ignored) { /* guarded: tick-safe */ }
    }

    /** Recovery: spawn the bedside figure for {@code player} right now. */
    public static boolean forceGhost(ServerLevel level, ServerPlayer player) {
        try { return spawnGhost(level, player); } catch (Throwable t) { return false; }
    }

    /**
     * Break the bed the player is sleeping in, or the nearest bed around them,
     * and wake them up. Returns false if no bed is found.
     */
    public static boolean forceBreak(ServerLevel level, ServerPlayer player) {
        // The bed being slept in wins, and a search around the player is the fallback.
        BlockPos target = player.getSleepingPos().orElse(null);
        if (target == null) target = nearestBed(level, player.blockPosition());
        if (target == null) return false; // no bed in reach
        breakBed(level, player, target);
        return true;
    }

    private static boolean spawnGhost(ServerLevel level, ServerPlayer player) {
        GhostEntity g = ModEntities.GHOST.create(level, EntitySpawnReason.EVENT);
        if (g == null) return false;
        float yaw = player.getYRot();
        double rad = Math.toRadians(yaw);
        // Yaw 0 faces +Z. Yaw 90 gives dx = -1, dz = 0, so the figure stands 2 blocks in front of
        // the player.
        double dx = -Math.sin(rad), dz = Math.cos(rad);
        double gx = player.getX() + dx * 2.0;
        double gy = player.getY();
        double gz = player.getZ() + dz * 2.0;
        // The figure only appears where no other player would see it.
        if (!Bystanders.clearOfOthers(level, gx, gy, gz, player)) { g.discard(); return false; }
        // The +180° turns the figure to face the player.
        g.snapTo(gx, gy, gz, yaw + 180f, 0f);
        level.addFreshEntity(g);
        level.playSound(null, gx, gy, gz, ModSounds.GHOST_SIGH, SoundSource.HOSTILE, 0.6f, 0.8f);
        return true;
    }

    /** Destroy the bed at {@code bed} (or the nearest one), play static and wake the player. */
    private static void breakBed(ServerLevel level, ServerPlayer player, BlockPos bed) {
        // destroy the bed tile itself, or the nearest bed within a small radius
        try {
            if (level.getBlockState(bed).is(BlockTags.BEDS)) {
                // The true flag drops the bed as an item.
                level.destroyBlock(bed, true);
            } else {
                BlockPos near = nearestBed(level, bed);
                if (near != null) level.destroyBlock(near, true);
            }
        } catch (Throwable ignored) { /* guarded below */ }
        // The sound plays at the passed position, even when a neighbouring bed was the one broken.
        level.playSound(null, bed.getX() + 0.5, bed.getY() + 0.5, bed.getZ() + 0.5,
                ModSounds.GLITCH_STATIC, SoundSource.HOSTILE, 0.7f, 0.9f);
        try { player.stopSleeping(); } catch (Throwable ignored) {}
    }

    private static BlockPos nearestBed(ServerLevel level, BlockPos center) {
        // Shells grow from r=0 to 4 horizontally with a fixed ±2 vertical band. The first bed
        // found in the smallest shell is returned, and inner positions are rescanned in later
        // shells.
        for (int r = 0; r <= 4; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos p = center.offset(dx, dy, dz);
                        // Unloaded positions are skipped rather than read.
                        if (!level.isLoaded(p)) continue;
                        if (level.getBlockState(p).is(BlockTags.BEDS)) return p.immutable();
                    }
                }
            }
        }
        return null;
    }
}
