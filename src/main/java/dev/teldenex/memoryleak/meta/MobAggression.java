/*
 * Turns nearby mobs against survival-mode players as an integrity value drops, with tick expected
 * once per server tick. Each call to tick first offers tryRandomCreepyHit a chance at one small
 * hit from a random mob near a player. That chance is gated by its own countdown and by
 * EventGovernor.allow. Below the configured threshold, every tenth call also runs a heavier pass
 * in which each player may draw up to three mobs from within 16 blocks. force runs a stronger pass
 * on one player on demand, and all state is held in static fields shared across calls.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public final class MobAggression {

    private MobAggression() {}

    private static final Random RNG = new Random();
    private static final double RADIUS = 16.0;

    private static int tickCounter = 0;
    /**
     * Remaining cooldown per player, counted in ticks. Each heavy pass subtracts 10, because
     * passes run only every tenth tick.
     */
    private static final Map<UUID, Integer> ATTACK_COOLDOWNS = new HashMap<>();

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.metaEffects || !cfg.mobAggression) return;
        double threshold = cfg.mobAggressionIntegrity;

        // At or above the threshold, only the rare single hit can happen.
        if (integrity >= threshold) {
            tryRandomCreepyHit(server, integrity, cfg);
            return;
        }

        tryRandomCreepyHit(server, integrity, cfg);

        if (++tickCounter % 10 != 0) return;

        // t grows from 0 at the threshold to 1 at zero integrity. For example, a threshold of 30
        // and integrity of 15 give t = 0.5.
        float t = (float) Math.min(1.0, (threshold - integrity) / Math.max(1.0, threshold));

        for (ServerLevel level : server.getAllLevels()) {
            List<ServerPlayer> players = level.players();
            if (players.isEmpty()) continue;

            for (ServerPlayer player : players) {
                if (player.isCreative() || player.isSpectator()) continue;
                int cooldown = ATTACK_COOLDOWNS.getOrDefault(player.getUUID(), 0);
                if (cooldown > 0) {
                    ATTACK_COOLDOWNS.put(player.getUUID(), Math.max(0, cooldown - 10));
                    continue;
                }
                // The chance runs from 0.08 at the threshold to 0.30 at t = 1, so t = 0.5 gives
                // 0.19.
                float chance = 0.08F + 0.22F * t;
                if (RNG.nextFloat() > chance) continue;
                // A 100 to 180 tick cooldown, drained 10 per pass, skips this player for the next
                // 10 to 18 passes.
                ATTACK_COOLDOWNS.put(player.getUUID(), 100 + RNG.nextInt(81));
                AABB box = player.getBoundingBox().inflate(RADIUS);
                List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box,
                        m -> m.isAlive() && !(m instanceof GhostEntity));
                if (mobs.isEmpty()) continue;
                // max is 1 while t is below 0.5, 2 from 0.5 up to just below 1, and 3 only at t =
                // 1.
                int max = 1 + (int)(t * 2);
                int count = 0;
                boolean struck = false;
                for (Mob mob : mobs) {
                    if (count >= max) break;
                    mob.setTarget(player);
                    mob.setAggressive(true);
                    mob.getNavigation().moveTo(player, 1.15);
                    // Per pass, only the first drawn mob within 2 blocks (squared distance 4)
                    // deals damage, at 0.5 + t.
                    if (!struck && mob.distanceToSqr(player) <= 4.0) {
                        mob.swing(InteractionHand.MAIN_HAND);
                        float dmg = 0.5F + t;
                        player.hurtServer(level, level.damageSources().mobAttack(mob), dmg);
                        struck = true;
                    }
                    count++;
                }
            }
        }
    }

    /**
     * Draws up to 7 mobs, and each one within 2 blocks deals 3 damage. Returns false only when no
     * living non-ghost mob is within 16 blocks.
     */
    public static boolean force(ServerLevel level, ServerPlayer player) {
        AABB box = player.getBoundingBox().inflate(RADIUS);
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box, m -> m.isAlive() && !(m instanceof GhostEntity));
        if (mobs.isEmpty()) return false;
        int count = 0;
        for (Mob mob : mobs) {
            if (count >= 7) break;
            mob.setTarget(player);
            mob.setAggressive(true);
            mob.getNavigation().moveTo(player, 1.3);
            if (mob.distanceToSqr(player) <= 4.0) {
                mob.swing(InteractionHand.MAIN_HAND);
                player.hurtServer(level, level.damageSources().mobAttack(mob), 3.0F);
            }
            count++;
        }
        return true;
    }

    /**
     * Counts down once per call of tryRandomCreepyHit that reaches the decrement, which happens
     * only at or below that method's threshold.
     */
    private static int creepyHitCooldown = 0;

    private static void tryRandomCreepyHit(MinecraftServer server, double integrity, MemoryLeakConfig cfg) {
        // The threshold is 20 above the configured value, capped at 45. For example, 10 gives 30.
        double threshold = Math.min(45.0, cfg.mobAggressionIntegrity + 20.0);
        if (integrity > threshold) return;
        // If the governor refuses, the countdown stays at or below zero, so the next call tries
        // again.
        if (--creepyHitCooldown > 0) return;
        if (!EventGovernor.allow(1, 8)) return;
        float frac = (float) Math.min(1.0, (threshold - integrity) / Math.max(1.0, threshold));
        // Lower integrity shortens the wait, never below 2400 ticks
        creepyHitCooldown = 4800 + RNG.nextInt(4800) - (int)(2400 * frac);
        if (creepyHitCooldown < 2400) creepyHitCooldown = 2400;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isCreative() || player.isSpectator()) continue;
                AABB box = player.getBoundingBox().inflate(6.0);
                List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box,
                        m -> m.isAlive() && !(m instanceof GhostEntity));
                if (mobs.isEmpty()) continue;
                // Returns after the first player with a mob nearby, so one trigger hurts at most
                // one player.
                Mob mob = mobs.get(RNG.nextInt(mobs.size()));
                mob.swing(InteractionHand.MAIN_HAND);
                player.hurtServer(level, level.damageSources().mobAttack(mob), 0.5F);
                return;
            }
        }
    }
}
