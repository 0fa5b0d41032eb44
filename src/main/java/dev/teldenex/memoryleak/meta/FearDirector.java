package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import net.minecraft.server.MinecraftServer;

/**
 * Fear Director — adapts to the player's mental-state arc.
 *
 * "Dread" is a slow-moving (rolling average) signal that rises when
 * the session integrity dips and recovers slowly when things calm down.
 * A high dread value makes every event more likely; a low dread value
 * makes them rarer. This produces the "player arc" pattern where the
 * player finds a brief respite before the next crisis.
 *
 * The director also classifies the smoothed integrity into a coarse phase.
 */
public final class FearDirector {
    private FearDirector() {}

    public enum Phase { CALM, UNEASE, DREAD, PANIC, COLLAPSE }

    /**
     * The state is static and shared by every player and level. Both smoothing rates are per call,
     * so calling tick() more than once per server tick speeds up both signals.
     */
    private static Phase phase = Phase.CALM;
    private static float dread = 0.0f;
    // Slow-moving "trend" signal — tracks integrity with long inertia so
    // a single dip doesn't flip the phase. Seeded on the first tick of a
    // session.
    private static float smoothedIntegrity = 100.0f;
    // Flag so the first tick after server start can seed dread
    //   directly from the session's current integrity rather than
    //   easing up from the defaults.
    private static boolean seeded = false;

    /** Resets seeding so the next tick starts from the current integrity. */
    public static void onSessionStart() {
        // While every mechanic is disabled, tick() returns before seeding, so the snap waits for
        // the first enabled tick.
        seeded = false;
    }

    public static Phase phase() { return phase; }
    public static float dread() { return dread; }

    public static void tick(MinecraftServer server, double integrity) {
        // When every mechanic is off there's no arc to track,
        // no dread to build, and the EventGovernor should stay at its
        // baseline intensity.
        if (MemoryLeakConfig.get().difficulty.allMechanicsDisabled()) {
            // seeded is left untouched here. Re-enabling mechanics later resumes smoothing from
            // the old values, unless the director was never seeded.
            EventGovernor.setIntensity(1.0f);
            return;
        }

        // On first tick after server start, snap smoothedIntegrity
        //   and dread directly to the session's current state — a reload
        //   into a collapsing world gets an appropriately hostile director.
        final boolean firstTick = !seeded;
        // Example: integrity steps from 100 to 50. The smoothed value needs 26 ticks (50 +
        // 50·0.98^26 ≈ 79.6) to drop below 80 and leave CALM.
        if (firstTick) {
            smoothedIntegrity = (float) integrity;
            seeded = true;
        } else {
            // Long-inertia smoothing: ~50 ticks time constant
            // (0.02/tick lerp coefficient).
            smoothedIntegrity = smoothedIntegrity + (((float) integrity) - smoothedIntegrity) * 0.02f;
        }

        // Phase classifier (hysteresis-free for clarity — the slow
        // dread signal absorbs the noise).
        final float si = smoothedIntegrity;
        
        // The bounds are strict, so exactly 80 is UNEASE and exactly 15 is COLLAPSE.
        if (si > 80.0f)      phase = Phase.CALM;
        else if (si > 60.0f) phase = Phase.UNEASE;
        else if (si > 35.0f) phase = Phase.DREAD;
        else if (si > 15.0f) phase = Phase.PANIC;
        else                  phase = Phase.COLLAPSE;

        // Dread is a rolling signal — rises when phase is worse, calms
        // when better.
        final float target = switch (phase) {
            case CALM     -> 0.05f;
            case UNEASE   -> 0.25f;
            case DREAD    -> 0.50f;
            case PANIC    -> 0.70f;
            case COLLAPSE -> 0.85f;
        };
        // First tick: jump directly to target so the director behaves
        //   correctly from t=0.
        // Subsequent ticks: smooth dread adjustment (coefficient 0.01)
        //   so event rates don't jerk.
        if (firstTick) {
            dread = target;
        } else {
            // At 0.01 per tick, dread closes about 63% of the gap in 100 ticks (1 − 0.99^100 ≈
            // 0.63).
            dread += (target - dread) * 0.01f;
        }

        // Push the dread value into the EventGovernor's intensity bias so
        // every oneshot in the system reacts: a tense player gets events
        // back-to-back, a calm player gets a breather. Range is kept
        // modest so the weight of this subsystem matches (not dominates)
        // the per-system signals.
        float intensity = 0.80f + dread * 0.90f;   // 0.80 .. 1.70
        // Settled values: CALM gives 0.845 and COLLAPSE gives 1.565.
        EventGovernor.setIntensity(intensity);
    }

    /** Diagnostic snapshot string. */
    public static String describe() {
        return String.format("phase=%s dread=%.2f governorIntensity=%.2f smoothedIntegrity=%.1f",
            phase, dread, EventGovernor.intensity(), smoothedIntegrity);
    }
}
