package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModNetworking;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The crash finale: once integrity has stayed at or below {@code realCrashIntegrity} for
 * {@link #DWELL_TICKS}, sends debug trigger 5 to every player and marks the finale as fired
 * in {@link WorldIntegrityState}. Disarms after firing; integrity above 5 re-arms.
 */
public final class CriticalOverflow {
    private CriticalOverflow() {}

    private static boolean armed = true;
    private static int dwell = 0;
    private static final int DWELL_TICKS = 400;   // ~20 s held at or below the threshold

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.realCrash) { dwell = 0; return; }   // master off -> nothing happens

        WorldIntegrityState st = null;
        try { st = WorldIntegrityState.get(server.overworld()); } catch (Throwable ignored) {}
        // one fire per world
        if (st != null && st.isFinaleFired()) { dwell = 0; return; }

        if (integrity > 5.0) { armed = true; dwell = 0; return; }   // recovery re-arms
        if (!armed) return;                                         // disarmed until recovery

        if (integrity > cfg.realCrashIntegrity) { dwell = 0; return; }   // deep-enough dip only

        // dwell: integrity must stay low for a sustained time, not a one-tick spike
        if (++dwell < DWELL_TICKS) return;

        // fire the finale, then disarm
        armed = false;
        dwell = 0;
        if (st != null) st.setFinaleFired();

        try {
            for (ServerLevel level : server.getAllLevels()) {
                for (ServerPlayer p : level.players()) {
                    ModNetworking.sendDebugTrigger(p, 5, 0);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Sends the finale trigger to every player now, bypassing all gates. Used as a debug hook.
     */
    public static void force(MinecraftServer server) {
        try {
            for (ServerLevel level : server.getAllLevels()) {
                for (ServerPlayer p : level.players()) {
                    ModNetworking.sendDebugTrigger(p, 5, 0);
                }
            }
        } catch (Throwable ignored) {}
    }
}
