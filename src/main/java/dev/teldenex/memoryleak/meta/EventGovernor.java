package dev.teldenex.memoryleak.meta;

/**
 * Global anti-spam governor for all Director events.
 *
 * A per-category cooldown is easy to write and lets events stack anyway (a dream +
 * a blackout + foreign footsteps in the same minute = flood). This grants a single
 * shared budget so only a limited number of events can land within a rolling window.
 *
 * Budget model:
 *  - A rolling "spend" pool refills at a constant rate.
 *  - Each event spends its weight in units when granted by {@link #allow(int)}.
 *  - A minimum gap between any two oneshots ({@link #MIN_GAP} ticks) prevents bursts.
 *  - Together these cap event density regardless of how many systems roll positive.
 */
public final class EventGovernor {
    private EventGovernor() {}

    // Total event "budget" available in the rolling window.
    private static final float BUDGET = 4.0F;
    // Refill rate — one unit per minute, a full budget every 4 minutes.
    private static final float REFILL_PER_TICK = BUDGET / (20.0F * 240.0F);
    // Minimum gap between any two event grants (280 ticks ≈ 14 s).
    private static final int MIN_GAP = 280;
    //
    // The gap and the budget are scaled by a runtime "intensity" factor (set
    // from the FearDirector based on the mental-state phase and rolling dread).
    // An uneasy player sees more budget and shorter gaps, a calm player less.
    // The multiplier is one global value, clamped to a sane band so balance
    // can never run away.
    private static final float MIN_GAP_FLOOR = 150.0F;   // never faster than this even under heavy fear
    private static volatile float intensity = 1.0F;      // clamped to 0.65 .. 1.7
    private static long now = 0L;

    // No grants are given before this tick.
    private static long graceUntil = 0L;
    // Per-session: how many ticks after a server-start to block all oneshots.
    private static final long STARTUP_GRACE = 20L * 120L; // 2 minutes
    // last grant tick
    private static long lastEvent = -100_000L;
    // budget currently spent
    private static float spent = 0.0F;
    // Id of the last *category* that received a grant. Two back-to-back
    // grants in the same category get a longer gap, so rotating among
    // categories spreads the experience out.
    private static int lastCategory = -1;

    /** Resets the governor so a fresh session doesn't inherit stale
     *  budget/gap from the previous one. */
    public static void onSessionStart() {
        now = 0L;
        // Use a very-past lastEvent so the first oneshot's MIN_GAP
        // check passes naturally (without needing a special first-use
        // cold-start carve-out which could let two events fire in the
        // first seconds of a session).
        lastEvent = -100_000L;
        spent = 0.0F;
        lastCategory = -1;
        // Block all grants during the startup grace period.
        graceUntil = STARTUP_GRACE;
    }

    public static void tick() {
        now++;
        if (spent > 0) {
            spent -= REFILL_PER_TICK;
            if (spent < 0) spent = 0;
        }
    }

    /**
     * Called by the FearDirector each tick to set how "hungry" events should
     * be. Values &gt;1 = uneasy player gets more events; &lt;1 = calm player
     * gets fewer. Range is clamped to [0.65, 1.7].
     */
    public static void setIntensity(float v) {
        if (v < 0.65f) v = 0.65f;
        if (v > 1.70f) v = 1.70f;
        intensity = v;
    }

    public static float intensity() { return intensity; }

    /** Effective budget cap given current intensity. */
    private static float ceiling() { return BUDGET * intensity; }

    /**
     * Request permission to grant an event costing {@code weight} budget units.
     * Also enforces a minimum gap between any two grants to prevent
     * back-to-back handoffs.
     *
     * Use this overload when no category grouping is desired.
     */
    public static boolean allow(int weight) { return allow(weight, -1); }

    /**
     * Request permission to grant an event costing {@code weight} budget
     * units AND belonging to {@code category} (-1 = uncategorised). A small
     * extra cooldown applies when the immediately-preceding grant was in the
     * same category.
     */
    public static boolean allow(int weight, int category) {
        if (weight < 1) weight = 1;
        if (now < graceUntil) return false;

        // Interval gap scales *down* with higher intensity so uneasy
        // players see bursts; scales *up* with calm. Clamped to a floor.
        float gap = MIN_GAP / intensity;
        if (category >= 0 && category == lastCategory) gap *= 1.6f;
        if (gap < MIN_GAP_FLOOR) gap = MIN_GAP_FLOOR;
        if (now - lastEvent < gap) return false;

        // Intensity also scales the total spend ceiling.
        if (spent + weight > ceiling()) return false;
        lastEvent = now;
        spent += weight;
        lastCategory = category;
        return true;
    }

    /**
     * Record an event that ran without asking for permission, so it is
     * counted against the same budget and gap as granted events.
     */
    public static void note(int weight) {
        if (weight < 1) weight = 1;
        lastEvent = now;
        spent += weight;
        // Keep the "current" spent value within the intensity-scaled ceiling
        // so switching calm↔uneasy doesn't leave us above the new cap.
        float c = ceiling();
        if (spent > c) spent = c;
    }
}
