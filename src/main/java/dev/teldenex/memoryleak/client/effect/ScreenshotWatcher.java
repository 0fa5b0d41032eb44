package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.client.MemoryLeakClient;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Watches the game {@code screenshots/} directory and CORRUPTS newly-saved PNGs when global integrity is at or
 * below {@link MemoryLeakConfig#corruptScreenshotsIntegrity}; the lower it is, the stronger the corruption. Each
 * hit paints shifted, tinted bands plus a dark figure (head + body) and scattered dead pixels. Also exposes
 * {@link #armOnce()} to force corruption of the next screenshot.
 *
 * <p><b>Threading:</b> a daemon thread blocking on {@link WatchService}; image decode/encode and disk I/O live
 * there, never on the render thread.
 */
public final class ScreenshotWatcher {
    private ScreenshotWatcher() {}

    private static final Random RNG = new Random();
    private static volatile boolean armOnce = false;
    private static final AtomicBoolean started = new AtomicBoolean(false);

    /** Force the NEXT saved screenshot to be corrupted regardless of integrity. */
    public static void armOnce() { armOnce = true; }

    public static void start() {
        // Only the first call starts a thread; later calls return at once.
        if (!started.compareAndSet(false, true)) return;
        Thread t = new Thread(ScreenshotWatcher::run, "memoryleak-screenshot-watcher");
        // Daemon, so the blocked watcher never keeps the JVM alive at exit.
        t.setDaemon(true);
        t.start();
    }

    private static void run() {
        try {
            Path dir = FabricLoader.getInstance().getGameDir().resolve("screenshots");
            Files.createDirectories(dir);
            WatchService ws = dir.getFileSystem().newWatchService();
            // Only creations are reported. The name is lowercased below, so ".PNG" matches too.
            dir.register(ws, StandardWatchEventKinds.ENTRY_CREATE);
            MemoryLeak.devLog("[MemoryLeak] screenshot watcher armed on: " + dir.toAbsolutePath());
            while (true) {
                WatchKey key = ws.take();
                for (WatchEvent<?> ev : key.pollEvents()) {
                    Object ctx = ev.context();
                    if (!(ctx instanceof Path name)) continue;
                    String fn = name.toString().toLowerCase();
                    if (!fn.endsWith(".png")) continue;
                    maybeCorrupt(dir.resolve(name));
                }
                // reset is false once the key is invalid, for example when the directory is gone.
                // The thread then ends and cannot be restarted, because started stays true.
                if (!key.reset()) return;
            }
        } catch (Throwable ignored) {
            // Watching the screenshots dir is optional; failure is silent.
        }
    }

    private static void maybeCorrupt(Path file) {
        // The forced flag is used up by the first PNG seen, even if decoding or writing that file
        // then fails.
        boolean forced = armOnce;
        armOnce = false;
        final float sev; // corruption severity 0..1 — scales bands and speckle
        if (forced) {
            sev = 0.85f;
        } else {
            MemoryLeakConfig cfg = MemoryLeakConfig.get();
            if (!cfg.corruptScreenshots) return;
            // Integrity equal to the threshold still corrupts. Worked severity: threshold 50 and
            // integrity 20 give 30 / 50 = 0.6, while integrity 45 gives 0.1, raised to 0.25. The
            // max(1, ...) divisor avoids dividing by a threshold of 0.
            if (MemoryLeakClient.integrity > cfg.corruptScreenshotsIntegrity) return;
            // The lower the integrity below the threshold, the more violent the corruption.
            sev = (float) Math.max(0.25, Math.min(1.0,
                    (cfg.corruptScreenshotsIntegrity - MemoryLeakClient.integrity) / Math.max(1d, cfg.corruptScreenshotsIntegrity)));
        }
        try {
            File f = file.toFile();
            BufferedImage img = null;
            // The file may not be fully written yet; poll until it decodes (bounded, off the render thread).
            for (int attempt = 0; attempt < 25 && img == null; attempt++) {
                // At most 25 reads with 80 ms pauses, about 2 s, before giving up on this file.
                try { img = ImageIO.read(f); } catch (Throwable ignored) { img = null; }
                if (img == null) Thread.sleep(80);
            }
            if (img == null) return;
            corruptImage(img, sev);
            // Overwrites the PNG in place (truncating it: ImageIO.write(img, "png", f) deletes and re-creates the
            // file, and the watcher would take that new file for a new screenshot and corrupt it again, endlessly).
            try (OutputStream out = Files.newOutputStream(file)) { ImageIO.write(img, "png", out); }
            MemoryLeak.devLog("[MemoryLeak] screenshot corrupted: " + f.getAbsolutePath());
        } catch (Throwable ignored) {
            // Corrupting a screenshot is best-effort; never fatal.
        }
    }

    /** Draw the "cursed photo": corrupted horizontal bands plus a dark figure (head + torso) and speckle that
     *  grows with severity. */
    private static void corruptImage(BufferedImage img, float sev) {
        int w = img.getWidth(), h = img.getHeight();
        if (w <= 0 || h <= 0) return;

        // 1) Corrupted bands: horizontal strips of the image smeared sideways and tinted.
        int bands = 5 + (int) (sev * 16);
        // 5 bands at severity 0 and 21 at severity 1; forced corruption (0.85) gives 18.
        for (int b = 0; b < bands; b++) {
            int by = RNG.nextInt(h);
            int bh = 1 + RNG.nextInt(2 + (int) (sev * 9));
            // Shift is at least 2 px either way, up to w/12 + 1 for wide images.
            int shift = ((RNG.nextInt(2) == 0) ? -1 : 1) * (2 + RNG.nextInt(Math.max(3, w / 12)));
            int tint = pick();
            for (int y = by; y < Math.min(h, by + bh); y++) {
                for (int x = 0; x < w; x++) {
                    // Clamping repeats the edge pixel where the shift reaches past the image.
                    int sx = clamp(x + shift, 0, w - 1);
                    img.setRGB(x, y, mix(img.getRGB(sx, y), tint, 0.45f));
                }
            }
        }

        // 2) Dark figure: a head + body silhouette of near-black pixels with random holes.
        int bodyW = Math.max(6, w / 9), bodyH = Math.max(20, (int) (h / 2.1f));
        // The figure sits centred, offset by up to ±w/10.
        int bodyX = (w - bodyW) / 2 + (RNG.nextInt(Math.max(2, w / 5)) - (w / 10));
        int top = h - bodyH - h / 10;
        // head
        int headH = bodyH / 5, headW = bodyW * 3 / 5, headX = bodyX + (bodyW - headW) / 2;
        fillDark(img, w, h, headX, top, headX + headW, top + headH);
        // torso / shoulders
        fillDark(img, w, h, bodyX, top + headH, bodyX + bodyW, top + bodyH);
        // scattered dead pixels + colour specks
        int specks = (int) (((long) w * h) * 0.010f * sev);
        // The product is taken as long so huge images cannot overflow int. A 1920x1080 shot at
        // severity 1 gets about 20736 specks.
        for (int i = 0; i < specks; i++) {
            int x = RNG.nextInt(w), y = RNG.nextInt(h);
            // One speck in four takes a palette colour; the rest are opaque black.
            img.setRGB(x, y, (RNG.nextInt(4) == 0) ? pick() : 0xFF000000);
        }
    }

    private static void fillDark(BufferedImage img, int w, int h, int x0, int y0, int x1, int y1) {
        for (int y = Math.max(0, y0); y < Math.min(h, y1); y++)
            for (int x = Math.max(0, x0); x < Math.min(w, x1); x++) {
                // About one pixel in 14 is left untouched.
                if (RNG.nextInt(14) == 0) continue; // occasional hole
                img.setRGB(x, y, 0xFF050507);       // near-black
            }
    }
    private static int clamp(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }
    private static int pick() {
        int[] pal = { 0xFFFF0020, 0xFF00FFF0, 0xFFFF00C8, 0xFF00FF66, 0xFFFFFFFF, 0xFF000000 };
        return pal[RNG.nextInt(pal.length)];
    }
    private static int mix(int a, int b, float t) {
        // The result keeps a's alpha; only the RGB channels move toward b.
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int rr = (int) (ar + (br - ar) * t), rg = (int) (ag + (bg - ag) * t), rb = (int) (ab + (bb - ab) * t);
        return (aa << 24) | (rr << 16) | (rg << 8) | rb;
    }
}
