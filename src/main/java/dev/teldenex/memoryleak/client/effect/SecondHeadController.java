package dev.teldenex.memoryleak.client.effect;

import java.util.Random;

/**
 * Decides when the second head shows:
 * <ul>
 *   <li><b>Auto:</b> a short window of about 1–2 s, then closed for about 22–48 s.</li>
 *   <li><b>Forced:</b> fixed-duration visibility for a given number of seconds.</li>
 * </ul>
 */
public final class SecondHeadController {
    private SecondHeadController() {}

    private static final Random RNG = new Random();
    private static long nextToggle = 0L;
    private static boolean window = false;
    private static long forceUntil = 0L;

    /** Force the second head visible for {@code seconds} (at least one). */
    public static void force(int seconds) { forceUntil = System.currentTimeMillis() + Math.max(1, seconds) * 1000L; }

    /** Whether forced visibility is active. */
    public static boolean isForced() { return System.currentTimeMillis() < forceUntil; }

    /** Advances the auto cadence and returns whether the window is open. */
    public static boolean autoWindowOpen() {
        long now = System.currentTimeMillis();
        if (now >= nextToggle) {
            if (window) { window = false; nextToggle = now + 22000 + (long) (RNG.nextDouble() * 26000); }
            else { window = true; nextToggle = now + 1100 + (long) (RNG.nextDouble() * 1100); }
        }
        return window;
    }
}
