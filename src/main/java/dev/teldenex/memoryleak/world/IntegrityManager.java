package dev.teldenex.memoryleak.world;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModNetworking;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Серверная логика целостности мира: спад со временем, рассылка значения
 * клиентам и штраф за смерть. Само значение хранится в {@link WorldIntegrityState}.
 */
public final class IntegrityManager {

    /** Счётчик тиков до следующей широковещательной рассылки значения всем клиентам. */
    private static int broadcastCooldown = 0;

    // Decaying death penalty: consecutive quick deaths reduce the penalty.
    private static long lastDeathWallClock = 0L;
    private static int consecutiveQuickDeaths = 0;

    // Optional daily cap on total wall-clock death integrity loss.
    private static long dailyDeathWindowStart = 0L;
    private static double dailyDeathLoss = 0.0;

    private IntegrityManager() {}

    /** Сторадж мира, общий для всех уровней (привязан к оверворлду). */
    public static WorldIntegrityState state(ServerLevel level) {
        return WorldIntegrityState.get(level);
    }

    /** Текущая целостность 0..100. */
    public static double getIntegrity(MinecraftServer server) {
        return WorldIntegrityState.get(server.overworld()).getIntegrity();
    }

    /** Ежесерверный тик: спадание целостности по реальному времени и широковещательная рассылка. */
    public static void tick(MinecraftServer server) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (cfg.difficulty.allMechanicsDisabled()) return;

        ServerLevel overworld = server.overworld();
        WorldIntegrityState st = WorldIntegrityState.get(overworld);

        // Долю часа берём как есть (миллисекунды -> дробные часы),
        // поэтому потеря применяется плавно каждый тик.
        double hours = st.pollElapsedRealHoursFractional();
        if (hours > 0) {
            double rate = cfg.integrityLossPerHour;
            if (cfg.decayCurve) {
                rate *= decayCurveMultiplier(st.getIntegrity());
            }
            st.addIntegrity(-rate * hours);
        }

        if (--broadcastCooldown <= 0) {
            broadcastCooldown = 20; // ~раз в секунду
            double value = st.getIntegrity();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                ModNetworking.sendIntegrity(player, value, cfg.difficulty);
            }
        }
    }

    /**
     * Decay-curve multiplier for hourly loss by integrity band.
     * Fast at high integrity, slowing down approaching the finale.
     */
    private static double decayCurveMultiplier(double integrity) {
        if (integrity > 70) return 2.0;  // +100% above 70
        if (integrity > 50) return 1.2;
        if (integrity > 30) return 0.8;
        if (integrity > 15) return 0.5;
        return 0.3;                      // near finale
    }

    /** Шлёт игроку актуальное значение и текущий режим. */
    public static void syncTo(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        double value = WorldIntegrityState.get(server.overworld()).getIntegrity();
        ModNetworking.sendIntegrity(player, value, cfg.difficulty);
    }

    /** При смерти игрока снимается настраиваемый кусок целостности. */
    public static void onPlayerDeath(ServerPlayer player) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (cfg.difficulty.allMechanicsDisabled()) return;
        WorldIntegrityState st = WorldIntegrityState.get(player.level());
        double penalty;
        if (cfg.integrityDeathPenaltyPercent > 0) {
            penalty = Math.max(
                cfg.integrityDeathPenaltyMin,
                st.getIntegrity() * (cfg.integrityDeathPenaltyPercent / 100.0)
            );
        } else {
            penalty = cfg.integrityLossPerDeath;
        }

        long now = System.currentTimeMillis();
        long graceMs = (long) (Math.max(0, cfg.deathPenaltyGraceSeconds) * 1000L);
        if (lastDeathWallClock != 0 && now - lastDeathWallClock <= graceMs) {
            consecutiveQuickDeaths++;
        } else {
            consecutiveQuickDeaths = 0;
        }
        lastDeathWallClock = now;

        double factor = Math.pow(Math.max(0.0, Math.min(1.0, cfg.deathPenaltyDecayFactor)), consecutiveQuickDeaths);
        double applied = penalty * factor;

        double cap = cfg.integrityDeathDailyCap;
        if (cap > 0) {
            if (dailyDeathWindowStart == 0 || (now - dailyDeathWindowStart) > 86_400_000L) {
                dailyDeathWindowStart = now;
                dailyDeathLoss = 0.0;
            }
            double remaining = Math.max(0.0, cap - dailyDeathLoss);
            applied = Math.min(applied, remaining);
            dailyDeathLoss += applied;
        }

        st.addIntegrity(-applied);
    }
}
