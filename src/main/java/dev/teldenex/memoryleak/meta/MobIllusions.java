package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.List;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/**
 * Particle tricks that make ordinary mobs near a player read as "off": blood trails, a ghostly
 * twin beside the mob and a wrong shadow, plus a flag for silencing mob steps. All of it is
 * particles only — mob AI is untouched. Server-side.
 */
public final class MobIllusions {
    private static final Random RNG = new Random();
    private static int cooldown = 0;

    /**
     * While true, mob step sounds should be silenced. Written only by {@link #tick}; defaults to
     * false.
     */
    public static volatile boolean silenceSteps = false;

    private MobIllusions() {}

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.mobIllusions || cfg.difficulty.allMechanicsDisabled()) {
            silenceSteps = false;
            return;
        }
        if (integrity >= cfg.mobIllusionsIntegrity) {
            silenceSteps = false;
            return;
        }
        float frac = (float) Math.min(1.0, (cfg.mobIllusionsIntegrity - integrity) / Math.max(1.0, cfg.mobIllusionsIntegrity));

        silenceSteps = cfg.mobSilentSteps;

        if (--cooldown > 0) return;
        cooldown = 26 - (int) (18.0f * frac);
        if (cooldown < 6) cooldown = 6;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                hauntNearbyMobs(level, player, frac, cfg);
            }
        }
    }

    /**
     * Force a one-off mob trick now: blood, a ghost twin and smoke, regardless of integrity.
     * Returns true if a mob was found.
     */
    public static boolean force(ServerLevel level, ServerPlayer player) {
        AABB box = new AABB(player.blockPosition()).inflate(20.0);
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box, LivingEntity::isAlive);
        if (mobs.isEmpty()) return false;
        int budget = 16;
        for (Mob mob : mobs) {
            if (budget-- <= 0) break;
            double x = mob.getX(), y = mob.getY(), z = mob.getZ();
            double w = mob.getBbWidth(), h = mob.getBbHeight();
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, x, y + 0.1, z, 8, w * 0.35, 0.06, w * 0.35, 0.0);
            double ang = RNG.nextDouble() * Math.PI * 2.0;
            double gx = x + Math.cos(ang) * 1.4, gz = z + Math.sin(ang) * 1.4;
            for (double dy = 0.1; dy < h; dy += 0.25) {
                level.sendParticles(ParticleTypes.SOUL, gx, y + dy, gz, 2, 0.06, 0.04, 0.06, 0.0);
            }
            double ox = x + (RNG.nextDouble() - 0.5) * 3.0;
            double oz = z + (RNG.nextDouble() - 0.5) * 3.0;
            level.sendParticles(ParticleTypes.SMOKE, ox, y + 0.02, oz, 8, w * 0.5, 0.0, w * 0.5, 0.0);
        }
        return true;
    }

    private static void hauntNearbyMobs(ServerLevel level, ServerPlayer player, float frac, MemoryLeakConfig cfg) {
        AABB box = new AABB(player.blockPosition()).inflate(20.0);
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box, LivingEntity::isAlive);
        int budget = 24;
        for (Mob mob : mobs) {
            if (budget-- <= 0) break;
            if (RNG.nextFloat() > 0.30f + 0.5f * frac) continue;
            double x = mob.getX(), y = mob.getY(), z = mob.getZ();
            double w = mob.getBbWidth(), h = mob.getBbHeight();

            // Blood trail — damage-indicator particles at the mob's feet.
            if (cfg.mobBloodTrail && RNG.nextFloat() < 0.5f) {
                level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, x, y + 0.1, z, 2 + RNG.nextInt(3), w * 0.3, 0.05, w * 0.3, 0.0);
            }
            // Ghost twin — a column of soul particles drawn beside the mob.
            if (cfg.mobGhostTwin && frac > 0.35f && RNG.nextFloat() < 0.22f) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double dist = 1.2 + RNG.nextDouble();
                double gx = x + Math.cos(ang) * dist, gz = z + Math.sin(ang) * dist;
                for (double dy = 0.1; dy < h; dy += 0.35) {
                    level.sendParticles(ParticleTypes.SOUL, gx, y + dy, gz, 1, 0.06, 0.04, 0.06, 0.0);
                }
            }
            // Wrong shadow — smoke on the ground offset from the body.
            if (cfg.mobWrongShadow && RNG.nextFloat() < 0.30f) {
                double ox = x + (RNG.nextDouble() - 0.5) * 3.0;
                double oz = z + (RNG.nextDouble() - 0.5) * 3.0;
                level.sendParticles(ParticleTypes.SMOKE, ox, y + 0.02, oz, 3, w * 0.5, 0.0, w * 0.5, 0.0);
            }
        }
    }
}
