/*
 * While the debug screen is open, render paints a dark translucent cover over the whole GUI, then
 * two text columns, scattered random words, a blinking cursor and occasional colour tears. The
 * columns are mostly fixed text plus a few live position readings. One shared Random and the wall
 * clock drive all variation, so every frame looks different. debugShown tries a reflected getter
 * first and falls back to a reflected options field, answering false when neither can be read. Any
 * exception inside render is swallowed, so a failing frame simply draws nothing more.
 */
package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.MemoryLeak;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * F3 "stealth" overlay. When the player opens the debug screen, we cover the real
 * info panels with deliberately corrupted/glitched text drawn as an overlay.
 *
 * Design notes:
 *  - Vanilla debug rendering is not cancelled; fake glitch info is drawn over the top instead.
 *  - Detecting whether the debug screen is open goes through reflection.
 */
public final class DebugScreenCover {
    private DebugScreenCover() {
    }

    private static final Random RNG = new Random();
    /**
     * Set on the first frame the overlay draws, so the dev log line is written once while the
     * class stays loaded rather than every frame.
     */
    private static boolean loggedShown = false;

    private static final String[] GARBAGE = {
            "0x7FFFFFFF", "NULL", "SEGFAULT", "heap.corrupt", "??\\??", "0xDEADBEEF",
            "stack.overflow", "i_see_you", "chunk.malformed", "region/-1.-1.mca",
            "thread/SERVER: hung", "alloc rate: NaN", "gc: never", "who_is_there"
    };

    public static void render(GuiGraphicsExtractor g) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return;
            if (!debugShown(mc)) return;

            int w = mc.getWindow().getGuiScaledWidth();
            int h = mc.getWindow().getGuiScaledHeight();
            // A zero or negative scaled size would make the later nextInt(h) call throw, so such
            // frames are skipped.
            if (w <= 0 || h <= 0) return;

            Font font = mc.font;
            if (font == null) return;

            if (!loggedShown) {
                loggedShown = true;
                MemoryLeak.devLog("[MemoryLeak] f3-overlay: F3 detected -> drawing custom corrupted debug text.");
            }

            long ms = System.currentTimeMillis();

            // 0. Near-opaque dark cover so the real debug info doesn't show through.
            g.fill(0, 0, w, h, argb(244, 0x05060A));       // near-opaque near-black
            g.fill(0, 0, w, h, argb(26, 0x00FF55));        // faint green tint so it reads as "not vanilla"
            // light scanlines over the cover for tech-mess feel
            for (int y = (int) ((ms / 50L) % 2); y < h; y += 2) {
                // The start row flips between 0 and 1 every 50 ms, so the darkened rows alternate
                // and appear to crawl; at ms=1075, 1075/50=21 is odd, so rows 1, 3, 5 and so on
                // are drawn.
                g.fill(0, y, w, y + 1, argb(40, 0x000000));
            }

            // 1. Left column: game/state info.
            List<String> left = buildLeft(mc);
            drawColumn(g, font, left, 4, 4, ms, 0x66FF66);

            // 2. Right column: system/allocation info.
            List<String> right = buildRight(mc);
            // The column starts 230 px from the right edge but never left of the midpoint plus 20;
            // with w=480 that is max(260, 250)=260.
            int rx = Math.max(w / 2 + 20, w - 230);
            drawColumn(g, font, right, rx, 4, ms, 0x55DDFF);

            // 3. Scattered single-word garbage stabs.
            int tokens = 3 + RNG.nextInt(5);
            // Three to seven words are picked afresh each frame, so they jump around between
            // frames.
            for (int i = 0; i < tokens; i++) {
                String tok = GARBAGE[RNG.nextInt(GARBAGE.length)];
                // Math.max keeps both bounds at least 1, since nextInt rejects zero or negative
                // bounds on very small windows.
                int tx = RNG.nextInt(Math.max(1, w - 60));
                int ty = 20 + RNG.nextInt(Math.max(1, h - 30));
                // About one word in seven is drawn red, the rest sea green.
                int rgb = RNG.nextInt(7) == 0 ? 0xFF3030 : 0x2E8B57;
                g.text(font, tok, tx, ty, argb(120 + RNG.nextInt(120), rgb));
            }

            // 4. Blinking cursor block under the left column.
            if ((ms / 500L) % 2 == 0) {
                // Rows are 10 px apart from y=4, so the block sits just under the last left line;
                // with a player present the column has 12 lines, giving cy=124.
                int cy = 4 + left.size() * 10;
                g.fill(4, cy, 10, cy + 8, argb(220, 0x66FF66));
            }

            // sparse horizontal glitch tears
            if (RNG.nextInt(7) == 0) {
                // Roughly one frame in seven gets a tear: a band 3 to 12 px tall drawn twice, red
                // shifted left and cyan shifted right, for a colour-split look.
                int gy = RNG.nextInt(h);
                int gh = 3 + RNG.nextInt(10);
                g.fill(-2, gy, w, gy + gh, argb(60, 0xFF0040));
                g.fill(2, gy, w, gy + gh, argb(60, 0x00FFFF));
            }
        } catch (Throwable ignored) {
        }
    }

    // ---------- overlay content ----------

    private static void drawColumn(GuiGraphicsExtractor g, Font font, List<String> lines,
                                   int x, int y0, long ms, int baseRgb) {
        // Each line sits 10 px below the previous one from y0; a null entry is skipped but still
        // keeps its row.
        for (int i = 0; i < lines.size(); i++) {
            String s = lines.get(i);
            if (s == null) continue;
            int y = y0 + i * 10;
            // occasional stutter/ghosting
            boolean glitch = RNG.nextInt(9) == 0;
            // Each line has a one-in-nine chance per frame of being corrupted and drawn over
            // offset red and cyan ghosts.
            String shown = glitch ? corrupt(s) : s;
            if (glitch) {
                // red/cyan ghost behind
                g.text(font, shown, x - 1, y, argb(160, 0xFF0040));
                g.text(font, shown, x + 1, y, argb(160, 0x00FFFF));
            }
            // alert lines in red, everything else in the column's base color
            int rgb = s.startsWith("!!") || s.contains("ERR") || s.contains("CORRUPT") ? 0xFF4040 : baseRgb;
            // The colour test uses the original string, so a corrupted alert line still stays red.
            g.text(font, shown, x, y, argb(230, rgb));
        }
    }

    /**
     * Only the position lines read live player state; everything else is fixed or random text.
     */
    private static List<String> buildLeft(Minecraft mc) {
        List<String> l = new ArrayList<>();
        l.add("Minecraft 26.1.2 (memory_leak/CORRUPTED)");
        // fake fps / tick
        l.add("fps: " + (40 + RNG.nextInt(40)) + " T: \u221E vsync glitch");
        l.add("Integrity: " + RNG.nextInt(100) + "% (unstable)");
        l.add("");
        // real position readings
        try {
            if (mc.player != null) {
                double px = mc.player.getX();
                double py = mc.player.getY();
                double pz = mc.player.getZ();
                l.add(String.format("XYZ: %.3f / %.5f / %.3f", px, py, pz));
                // Flooring rather than truncating means px=-0.5 gives block -1, and the shift
                // right by 4 below then gives chunk -1 as well.
                l.add("Block: " + (int) Math.floor(px) + " " + (int) Math.floor(py) + " " + (int) Math.floor(pz));
                // chunk / region guess
                l.add("Chunk: " + ((int) Math.floor(px) >> 4) + " " + ((int) Math.floor(pz) >> 4)
                        + " in r.??.??");
            } else {
                l.add("XYZ: ERR / ERR / ERR");
            }
        } catch (Throwable t) {
            l.add("XYZ: <read fault>");
        }
        // facing / biome: deliberately wrong
        l.add("Facing: " + (RNG.nextBoolean() ? "north" : "???") + " (toward you)");
        l.add("Biome: minecraft:the_void");
        l.add("Local Difficulty: \u221E");
        l.add("");
        l.add("!! someone is reading these coords");
        return l;
    }

    /**
     * All fixed text except the Mem figure, which runs 4096 to 8191 against a 4096 total.
     */
    private static List<String> buildRight(Minecraft mc) {
        List<String> l = new ArrayList<>();
        l.add("Java: 25 64bit");
        // Mem maxed-out spam
        l.add("Mem: 99% " + (4096 + RNG.nextInt(4096)) + "/4096MB");
        l.add("Allocated: NaN/NaN");
        l.add("Allocation rate: \u221E MB/s");
        l.add("");
        // display/GL nonsense
        l.add("Display: 0x0 (CORRUPT)");
        l.add("GL: ERR_OUT_OF_MEMORY");
        l.add("");
        l.add("Targeted Block: you");
        l.add("Targeted Entity: it sees you");
        return l;
    }

    // ---------- helpers ----------

    private static String corrupt(String s) {
        // Empty input is returned unchanged because nextInt(c.length) below would throw on zero.
        if (s.isEmpty()) return s;
        char[] c = s.toCharArray();
        String sym = "#%&@\u2588\u2593\u2592?";
        // Picks 1 to about a quarter of the length; for a 20-character line n is 1 to 5. Picks can
        // repeat and spaces are skipped, so fewer characters may actually change.
        int n = 1 + RNG.nextInt(Math.max(1, c.length / 4));
        for (int i = 0; i < n; i++) {
            int idx = RNG.nextInt(c.length);
            if (c[idx] == ' ') continue;
            c[idx] = sym.charAt(RNG.nextInt(sym.length()));
        }
        return new String(c);
    }

    /**
     * Alpha is clamped to 0..255 and rgb keeps only its low 24 bits, so argb(300, 0x1FF0000) gives
     * 0xFFFF0000.
     */
    private static int argb(int a, int rgb) {
        if (a < 0) a = 0;
        if (a > 255) a = 255;
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    private static boolean debugShown(Minecraft mc) {
        try {
            // A public no-argument getter found by name is tried first; if it is missing or
            // returns a non-Boolean, control falls through to the options field.
            Method m = mc.getClass().getMethod("getDebugOverlayShown");
            Object r = m.invoke(mc);
            if (r instanceof Boolean) return (Boolean) r;
        } catch (Throwable ignored) {
        }
        try {
            Object options = mc.options;
            if (options == null) return false;
            // getField finds only public fields, so a non-public field ends in the catch and
            // counts as not shown.
            Field f = options.getClass().getField("renderDebug");
            Object r = f.get(options);
            return r instanceof Boolean ? (boolean) r : false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
