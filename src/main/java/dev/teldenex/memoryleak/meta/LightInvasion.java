package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.entity.nullmob.NullEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.AABB;

/**
 * LIGHT INVASION — hostile mobs spawn out of BRIGHT air near players INSTEAD
 * of the vanilla dark-only rule. Only ever fires once integrity drops below
 * the configured threshold.
 */
public final class LightInvasion {

    private static final Random RNG = new Random();
    private static final double RADIUS = 24.0;
    private static final int NEARBY_CAP = 3;

    private static final EntityType<?>[] PALETTE = {
            EntityType.ZOMBIE, EntityType.SKELETON, EntityType.HUSK,
            EntityType.SPIDER, EntityType.STRAY, EntityType.ZOMBIE
    };

    private LightInvasion() {}

    private static int tickCounter = 0;

    /** Per-player cooldown (ticks) so the same player never gets a wave every 2 seconds. */
    private static final Map<UUID, Integer> PLAYER_COOLDOWNS = new HashMap<>();

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.metaEffects || !cfg.mobLightInvasion) return;
        if (integrity > cfg.mobLightInvasionIntegrity) return;
        // The counter only advances while the feature is on and integrity is under the threshold,
        // so checks run on every 20th qualifying tick. The cooldowns below count down in steps of
        // 20 to match.
        if (++tickCounter % 20 != 0) return;

        double threshold = cfg.mobLightInvasionIntegrity;
        // Intensity grows from 0 at the threshold to 1 when integrity is 0. Example: threshold 40
        // and integrity 10 give 30/40 = 0.75. Math.max(1, …) keeps a zero or tiny threshold from
        // blowing up the ratio.
        float intensity = (float) Math.min(1.0, (threshold - integrity) / Math.max(1, threshold));

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isCreative() || player.isSpectator()) continue;
                UUID id = player.getUUID();
                int cooldown = PLAYER_COOLDOWNS.getOrDefault(id, 0);
                if (cooldown > 0) {
                    PLAYER_COOLDOWNS.put(id, Math.max(0, cooldown - 20));
                    continue;
                }
                // Roll low probability per check; chance rises when integrity drops.
                if (RNG.nextFloat() > 0.05f + 0.12f * intensity) continue;
                // On a spawn, rest is 1800 − 600·intensity plus 0–600 ticks. At intensity 0 that
                // is 1800–2400 ticks; at intensity 1 it is 1200–1800. A miss, including a thrown
                // exception, sets 200 ticks.
                boolean spawned = trySpawnNear(level, player, intensity);
                // On hit: 60-120s rest. On miss: short 10s retry window.
                PLAYER_COOLDOWNS.put(id, spawned ? 1800 - (int)(600 * intensity) + RNG.nextInt(601) : 200);
            }
        }
    }

    private static boolean trySpawnNear(ServerLevel level, ServerPlayer player, float intensity) {
        try {
            // Count nearby hostiles — if already crowded, skip.
            AABB box = player.getBoundingBox().inflate(RADIUS);
            List<Mob> nearby = level.getEntitiesOfClass(
                    Mob.class, box,
                    m -> m.isAlive()
                            && m.getType().getCategory() == MobCategory.MONSTER
                            && !(m instanceof GhostEntity)
                            && !(m instanceof NullEntity));
            // Only living monsters within 24 blocks of the player's box count, and ghosts and null
            // mobs are left out. Three or more of them blocks the wave.
            if (nearby.size() >= NEARBY_CAP) return false;

            // This is 1 attempt unless intensity is exactly 1.0, which gives 2. The debug force
            // path always passes 1.0.
            int attempts = 1 + (int) intensity;
            for (int i = 0; i < attempts; i++) {
                double yaw = Math.toRadians(player.getYRot());
                // Narrow cone — mobs should spawn roughly where a player is looking, not spin to all sides.
                double spread = (RNG.nextDouble() - 0.5) * Math.toRadians(160.0);
                double angle = yaw + spread;
                double dist = 6.0 + RNG.nextDouble() * 12.0;
                // The forward vector for a yaw is (−sin, cos). The target lands 6–18 blocks out.
                int tx = (int) Math.floor(player.getX() - Math.sin(angle) * dist);
                int tz = (int) Math.floor(player.getZ() + Math.cos(angle) * dist);

                BlockPos p = findGroundAt(level, tx, player.blockPosition().getY(), tz);
                if (p == null) continue;
                // Only sites with local light above 7 are accepted, which is the reverse of the
                // normal dark-spawn rule.
                if (level.getMaxLocalRawBrightness(p) <= 7) continue; // require bright site
                if (!Bystanders.clearOfOthers(level, p, player)) continue; // never near another player

                EntityType<?> type = PALETTE[RNG.nextInt(PALETTE.length)];
                Entity e = type.create(level, EntitySpawnReason.EVENT);
                // Any created entity that is not a Mob is discarded below, and the next attempt is
                // tried.
                if (e instanceof Mob mob) {
                    float faceYaw = RNG.nextFloat() * 360f; // random so they don't all stare identically
                    mob.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, faceYaw, 0f);
                    mob.finalizeSpawn(level, level.getCurrentDifficultyAt(p), EntitySpawnReason.EVENT, null);
                    // Without persistence the mob could despawn by distance before it reaches the
                    // player.
                    mob.setPersistenceRequired();
                    mob.setTarget(player);
                    level.addFreshEntity(mob);
                    // The method returns at the first success, so a wave is at most one mob.
                    return true;
                }
                if (e != null) e.discard();
            }
        } catch (Throwable ignored) {}
        // Failed attempts and any exception end up here as "no spawn".
        return false;
    }

    /** Narrow scan around baseY for the highest floor: an air block above a solid one. */
    private static BlockPos findGroundAt(ServerLevel level, int x, int baseY, int z) {
        // Scans from 5 above to 6 below the player's Y and takes the first, and so highest, air
        // block over a solid one. Unloaded positions are skipped; null if none fit.
        for (int dy = 5; dy >= -6; dy--) {
            BlockPos pos = new BlockPos(x, baseY + dy, z);
            if (!level.isLoaded(pos)) continue;
            if (!level.getBlockState(pos).isAir()) continue;
            if (!level.getBlockState(pos.below()).isSolidRender()) continue;
            return pos;
        }
        return null;
    }

    /** Debug: force one invasion wave near the player regardless of integrity. */
    public static boolean force(ServerLevel level, ServerPlayer player) {
        // This ignores integrity and cooldowns but still obeys the crowd cap, the light check and
        // the bystander check.
        return trySpawnNear(level, player, 1.0f);
    }
}
