package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.Random;

import net.minecraft.server.MinecraftServer;

/**
 * "Silence" meta-effect — every so often the server declares a silent window
 * of a few seconds; {@link #muted()} reports whether one is active.
 */
public final class Silence {
    private static final Random RNG = new Random();
    /** Ticks until the next roll for a silent window. */
    private static int untilCheck = 0;
    /** Ticks left in the current silent window. */
    private static int silentTicks = 0;

    private Silence() {}

    public static boolean muted() {
        return silentTicks > 0;
    }

    /** Start a silent window of at least 20 ticks; returns the length used. */
    public static int forceSilence(int ticks) {
        if (ticks < 20) ticks = 20;
        silentTicks = ticks;
        return ticks;
    }

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.silence) {
            silentTicks = 0;
            return;
        }
        // Below the floor the silence is suspended.
        if (integrity < cfg.silenceFloor) {
            silentTicks = 0;
            return;
        }
        if (silentTicks > 0) {
            silentTicks--;
            return;
        }
        if (--untilCheck > 0) return;
        untilCheck = 1800 + RNG.nextInt(3600);
        // One roll in three opens a 10–30 second silent window.
        if (RNG.nextInt(3) == 0) silentTicks = 200 + RNG.nextInt(400);
    }
}
