package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.client.MemoryLeakClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Corrupts the debug-screen (F3) text using strings Minecraft already hands us.
 *
 * Two entry points:
 *  - {@link #corruptLeft}   for the game information column
 *  - {@link #corruptRight}  for the system information column
 *
 * Each string is degraded per-character as integrity drops, some lines become garbage,
 * and themed "it knows you're watching" lines are injected. On any internal failure
 * the methods return null so the game never crashes here.
 */
public final class DebugScreenCorruptor {
    private DebugScreenCorruptor() {
    }

    private static final Random RNG = new Random();

    // Start corrupting below this integrity value.
    private static final float THRESHOLD = 60f;

    // Themed lines that "seep" out as integrity collapses. Color codes fine.
    private static final String[] LEFT_THEMED = {
            "\u00A7cstate: CORRUPTED",
            "\u00A7cchunks: \u2588\u2588\u2588 unreadable",
            "\u00A77it is in the walls",
            "\u00A77do not close your eyes",
            "\u00A78threads: 12 HUNG",
            "\u00A78you are not the first one here"
    };

    private static final String[] RIGHT_THEMED = {
            "\u00A7cGC: failing",
            "\u00A7c-Xmx OVERFLOW",
            "\u00A78Allocation rate: \u2588\u2588\u2588 MB/s",
            "\u00A78leak detected: true"
    };

    private static final String[] GARBAGE = {
            "0xDEADBEEF", "0xBADF00D", "NULL", "SEGV", "heap#\u2593\u2592\u2591",
            "\u2588\u2588\u2588\u2588 \u2588\u2588 \u2588\u2588\u2588", "??? ???", "0x00000000",
            "alloc fail", "stack=\u2593\u2593", "OutOfMemoryError", "void*", "0xC0FFEE",
            "leak()"
    };

    // Glitch glyphs used to degrade characters.
    private static final char[] GLITCH = {'\u2588', '\u2593', '\u2592', '\u2591', '#', '?', '*', '%', '@', '0', '1', 'x'};

    // ----- public API -----

    /**
     * Corrupt the left (general/game info) column. Same strings Minecraft already
     * computed; we only degrade them.
     */
    public static List<String> corruptLeft(List<String> vanilla) {
        return corrupt(vanilla, true);
    }

    /**
     * Corrupt the right (system info) column.
     */
    public static List<String> corruptRight(List<String> vanilla) {
        return corrupt(vanilla, false);
    }

    // ----- core -----

    private static List<String> corrupt(List<String> vanilla, boolean left) {
        try {
            if (vanilla == null || vanilla.isEmpty()) return null;
            float integ = MemoryLeakClient.integrity;
            if (integ >= THRESHOLD) return null;

            // t: 0 at threshold, 1 at integrity 0
            float t = Math.min(1f, (THRESHOLD - integ) / THRESHOLD);
            float glitchChance = 0.12f + 0.65f * t;
            String[] themed = left ? LEFT_THEMED : RIGHT_THEMED;

            List<String> out = new ArrayList<>(vanilla.size() + 12);
            boolean bledThemed = false;

            for (String s : vanilla) {
                if (s == null || s.isEmpty()) {
                    out.add(s);
                    continue;
                }

                // Fake memory-usage reading on the system column: show it maxed out.
                if (!left && s.startsWith("Mem:")) {
                    out.add(fakeMemLine());
                    continue;
                }

                if (RNG.nextFloat() < glitchChance) {
                    // One in four degraded lines may be replaced by a themed line (once).
                    if (!bledThemed && RNG.nextInt(4) == 0) {
                        out.add(themed[RNG.nextInt(themed.length)]);
                        bledThemed = true;
                    } else {
                        out.add(glitchChars(s, t));
                    }
                } else {
                    out.add(s);
                }
            }

            // Guarantee at least one themed line near the end.
            if (!bledThemed) {
                out.add(themed[RNG.nextInt(themed.length)]);
            }
            int extra = (int) (t * (left ? 7 : 5));
            for (int i = 0; i < extra; i++) {
                out.add(garbageLine());
            }
            return out;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String glitchChars(String s, float t) {
        char[] arr = s.toCharArray();
        float rate = 0.08f + 0.50f * t; // 8% → 58% per-char
        for (int i = 0; i < arr.length; i++) {
            char c = arr[i];
            if (c == ' ' || c == '\u00A7') continue; // keep spacing, and don't break color codes
            if (RNG.nextFloat() < rate) {
                arr[i] = GLITCH[RNG.nextInt(GLITCH.length)];
            }
        }
        return new String(arr);
    }

    private static String fakeMemLine() {
        // Looks maxed out: e.g. "Mem: 99% 64880/65536MB", drawn in red.
        int total = 65536;
        int usedPct = 96 + RNG.nextInt(4); // 96..99%
        int used = total * usedPct / 100;
        return "\u00A7cMem: " + usedPct + "% " + used + "/" + total + "MB";
    }

    private static String garbageLine() {
        String g = GARBAGE[RNG.nextInt(GARBAGE.length)];
        // Some garbage lines in red, some dark grey.
        return (RNG.nextInt(6) == 0 ? "\u00A7c" : "\u00A78") + g;
    }
}
