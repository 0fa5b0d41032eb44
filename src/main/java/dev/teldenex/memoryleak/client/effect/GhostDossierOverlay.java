/*
 * Shows a full-screen in-game panel for a set number of seconds, listing a subject name,
 * coordinates, dimension and the time it was opened. show stores these texts and an expiry
 * timestamp in static fields. render, called with a graphics object, draws only while the current
 * time is before that expiry, and active reports the same test. Each drawn frame lays down a dark
 * backdrop, the text lines with random per-line corruption and colour fringes, then flickering
 * scanlines. The texts and expiry are volatile, so values written by show are seen by whichever
 * thread calls render.
 */
package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.MemoryLeak;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class GhostDossierOverlay {

    private GhostDossierOverlay() {
    }

    /**
     * One shared unseeded generator decides which lines glitch and which characters corrupt, so
     * the pattern differs per frame and per run.
     */
    private static final Random RNG = new Random();

    /**
     * Wall-clock expiry in milliseconds; the initial 0 is already past, so nothing draws until
     * show is called.
     */
    private static volatile long visibleUntilMs = 0L;
    private static volatile String subject = "player";
    private static volatile String coords = "unknown";
    private static volatile String dim = "overworld";
    private static volatile String when = "";
    /**
     * Not volatile; show clears it so the first render after each show logs exactly once.
     */
    private static boolean loggedShown = false;

    /**
     * Null or empty inputs fall back to fixed defaults, and the timestamp is taken at call time in
     * the default time zone.
     */
    public static void show(String name, String coordsStr, String dimStr, int seconds) {
        subject = (name == null || name.isEmpty()) ? "player" : name;
        coords = (coordsStr == null || coordsStr.isEmpty()) ? "unknown" : coordsStr;
        dim = (dimStr == null || dimStr.isEmpty()) ? "overworld" : dimStr;
        when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // seconds is clamped to at least 1, so 0 or -5 still shows for 1000 ms; multiplying by
        // 1000L widens to long before the product is formed.
        visibleUntilMs = System.currentTimeMillis() + Math.max(1, seconds) * 1000L;
        loggedShown = false;
        MemoryLeak.devLog("[MemoryLeak] ghost dossier: showing in-game overlay for " + seconds + "s.");
    }

    public static boolean active() {
        return System.currentTimeMillis() < visibleUntilMs;
    }

    /**
     * Each guard returns silently, and the whole body catches Throwable so a drawing failure never
     * escapes into the frame loop.
     */
    public static void render(GuiGraphicsExtractor graphics) {
        try {
            long now = System.currentTimeMillis();
            if (now >= visibleUntilMs)
                return;
            Minecraft mc = Minecraft.getInstance();
            if (mc == null)
                return;
            int w = mc.getWindow().getGuiScaledWidth();
            int h = mc.getWindow().getGuiScaledHeight();
            if (w <= 0 || h <= 0)
                return;
            Font font = mc.font;
            if (font == null)
                return;

            if (!loggedShown) {
                loggedShown = true;
                MemoryLeak.devLog("[MemoryLeak] ghost dossier overlay rendered (in-game, no browser needed).");
            }

            // Near-opaque black covers the whole scaled screen, then a 2-pixel red bar is drawn
            // along the top.
            graphics.fill(0, 0, w, h, argb(0xFC, 0x000000));
            graphics.fill(0, 0, w, 2, argb(0xD2, 0xCC0000));

            // Truncating division plus one rounds up, so 2500 ms left shows 3s and 1 ms left shows
            // 1s, never 0s.
            int secsLeft = (int) ((visibleUntilMs - now) / 1000L) + 1;
            List<String> lines = new ArrayList<>();
            lines.add("MEMORY_LEAK :: FATAL");
            lines.add("");
            lines.add("FATAL: heap integrity lost");
            lines.add("");
            lines.add("process   : minecraft (memory leak detected)");
            lines.add("subject   : " + subject);
            lines.add("last signal location : " + coords);
            lines.add("dimension : " + dim);
            lines.add("timestamp : " + when);
            lines.add("status    : THE SAVE REMEMBERS WHAT YOU WILL NOT");
            lines.add("");
            lines.add("// integrity does not forgive. integrity only keeps.");
            lines.add("// the leak reached your side of the screen.");
            lines.add("");
            lines.add("(this window closes itself in " + secsLeft + "s)");

            // The block starts 180 scaled pixels left of centre and is centred vertically at 12 px
            // per line; 15 lines give 180 px, so y0 = h/2 - 90, both clamped to at least 8.
            int x = Math.max(8, w / 2 - 180);
            int y0 = Math.max(8, h / 2 - (lines.size() * 12) / 2);

            for (int i = 0; i < lines.size(); i++) {
                String s = lines.get(i);
                if (s == null)
                    s = "";
                int y = y0 + i * 12;
                // Each line has a 1-in-14 chance per frame to glitch; the colour is picked from
                // the uncorrupted text s, so corruption never changes a line's colour class.
                boolean glitch = RNG.nextInt(14) == 0;
                String shown = glitch ? corrupt(s) : s;
                int c;
                if (i == 0) {
                    c = 0xFF4040;
                } else if (s.startsWith("FATAL")) {
                    c = 0xFF2020;
                } else if (s.startsWith("//")) {
                    c = 0x557755;
                } else if (s.startsWith("(")) {
                    c = 0x888888;
                } else {
                    c = 0xC8C8C8;
                }
                // Glitched lines get translucent red and cyan copies offset one pixel left and
                // right beneath the main text.
                if (glitch) {
                    graphics.text(font, shown, x - 1, y, argb(0x96, 0xFF0040));
                    graphics.text(font, shown, x + 1, y, argb(0x96, 0x00FFFF));
                }
                graphics.text(font, shown, x, y, argb(0xFF, c));
            }

            // scan flips between 0 and 1 every 50 ms, shifting the one-pixel dark lines drawn on
            // every third row.
            int scan = (int) ((now / 50L) % 2L);
            for (int yy = scan; yy < h; yy += 3) {
                graphics.fill(0, yy, w, yy + 1, argb(36, 0x000000));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Overwrites n random positions with symbols, where n runs from 1 to max(1, length/5); a
     * 24-char line gives n in 1..4. Positions can repeat and spaces are left alone, so fewer
     * characters may change.
     */
    private static String corrupt(String s) {
        if (s.isEmpty())
            return s;
        char[] c = s.toCharArray();
        String sym = "#%&@\u2588\u2593\u2592?";
        int n = 1 + RNG.nextInt(Math.max(1, c.length / 5));
        for (int i = 0; i < n; i++) {
            int idx = RNG.nextInt(c.length);
            if (c[idx] != ' ')
                c[idx] = sym.charAt(RNG.nextInt(sym.length()));
        }
        return new String(c);
    }

    /**
     * Clamps alpha to 0..255 and masks rgb to 24 bits before packing; argb(0xFC, 0x000000) yields
     * 0xFC000000.
     */
    private static int argb(int a, int rgb) {
        if (a < 0)
            a = 0;
        if (a > 255)
            a = 255;
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
