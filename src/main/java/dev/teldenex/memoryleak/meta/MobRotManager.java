/*
 * Shows particle-only decay around mobs once world integrity drops below 40, with denser effects
 * as it falls further. tick checks the config flag and a shared static cooldown, turns integrity
 * into a severity from 0 to 1, then handles each non-spectator player in every level. force skips
 * both checks for one player at full severity. Both paths collect living mobs near the player,
 * shuffle them and send spores, sometimes with smoke.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModParticles;

import java.util.ArrayList;
import java.util.Collections;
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
 * Mob-decay layer below 40 integrity.
 * Shows spore particles around nearby mobs; does NOT touch AI.
 * At most 10 mobs per player per pass, within 20 blocks.
 */
public final class MobRotManager {

    private static final Random RNG = new Random();
    private static int cooldown = 0;

    private MobRotManager() {}

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.mobRot || integrity >= 40.0) return;
        // The cooldown is decremented on each call that passes the first check, so a pass runs
        // only once it reaches zero; force never touches it.
        if (--cooldown > 0) return;

        // Integrity 20 gives severity 0.5; integrity 0 or below is capped at 1.
        float severity = (float) Math.min(1, (40.0 - integrity) / 40.0);
        // Integrity 20 gives a wait of 20 - 7 = 13 calls; integrity 0 hits the floor of 5.
        cooldown = Math.max(5, 20 - (int)(15 * severity));

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                rotNearbyMobs(level, player, severity);
            }
        }
    }

    /** One player: spores right now around nearby mobs, at full severity. */
    public static boolean force(ServerLevel level, ServerPlayer player) {
        List<Mob> mobs = nearby(level, player);
        // False tells the caller no living mob was in range.
        if (mobs.isEmpty()) return false;
        rotNearbyMobs(level, player, 1.0F);
        return true;
    }

    private static List<Mob> nearby(ServerLevel level, ServerPlayer player) {
        // Reaches 20 blocks each way on all three axes, a cube rather than a sphere.
        AABB box = new AABB(player.blockPosition()).inflate(20);
        // Copied into an ArrayList so shuffle can reorder it.
        return new ArrayList<>(level.getEntitiesOfClass(Mob.class, box, LivingEntity::isAlive));
    }

    private static void rotNearbyMobs(ServerLevel level, ServerPlayer player, float severity) {
        List<Mob> mobs = nearby(level, player);
        if (mobs.isEmpty()) return;
        // Shuffling spreads the budget of 10 over a random subset when more mobs are near.
        Collections.shuffle(mobs, RNG);

        int budget = 10;
        boolean emitted = false;
        for (Mob mob : mobs) {
            if (budget <= 0) break;
            // After the first mob, skip some at random; higher severity skips fewer.
            if (emitted && RNG.nextFloat() > 0.5f + 0.35f * severity) continue;
            // At severity 1 a later mob is kept 85% of the time, at 0 only 50%.
            emitSpores(level, mob, severity);
            emitted = true;
            budget--;
        }
    }

    private static void emitSpores(ServerLevel level, Mob mob, float severity) {
        double x = mob.getX();
        double y = mob.getY() + mob.getBbHeight() * 0.55;
        double z = mob.getZ();
        double spreadX = Math.max(0.1, mob.getBbWidth() * 0.32);
        double spreadY = Math.max(0.12, mob.getBbHeight() * 0.30);

        // 3 or 4 spores, or 5 or 6 above severity 0.55.
        int spores = 3 + (severity > 0.55f ? 2 : 0) + RNG.nextInt(2);
        // Custom rot spore particle
        level.sendParticles(ModParticles.ROT_SPORE, x, y, z, spores, spreadX, spreadY, spreadX, 0.02);

        if (severity > 0.65f && RNG.nextFloat() < 0.30f) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 1,
                spreadX, spreadY, spreadX, 0.003);
        }
    }
}
