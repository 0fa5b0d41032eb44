package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.client.MemoryLeakClient;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Musics;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Title-menu horror effects, active outside a world while global integrity is below 90%.
 *
 * <p>Intensity ramps with how far integrity is below that threshold. Drives: a progressively-distorted menu song
 * (stop the music manager and play the menu track at a falling pitch), static bursts, a flicker timer, and a
 * film overlay (scanlines, corruption vignette, colored edge split, speckle and a rolling bright band).
 * An idle ambient sound also plays now and then on the start screen, independent of integrity.
 */
public final class MenuHorror {
    private MenuHorror() {}

    private static final Random RNG = new Random();
    private static volatile float intensity = 0f; // 0 = off; eased toward the target each tick
    private static int flicker = 0;              // remaining flicker frames
    private static int musicCooldown = 0;        // until the menu song is replaced by a distorted one
    private static int staticCooldown = 0;       // until the next static burst
    private static int menuAmbientCooldown = 200; // idle menu-screen ambient loop
    private static SoundInstance distortedSong;  // the distorted menu song playing now, stopped before the next

    private static final String[] WORDS = {
            "0xDEADBEEF", "NULL", "SIGNAL LOST", "??????", "memory_leak()", "do you remember",
            "it is still here", "0xC0FFEE", "██▓▓"
    };

    private static boolean active(Minecraft mc) {
        if (!MemoryLeakConfig.get().metaBrokenMenu) return false;
        if (mc.level != null) return false; // only outside a world
        return MemoryLeakClient.integrity < 90f;
    }

    /** Called each client tick. Advances intensity + the low-frequency scares; cheap and gated. */
    public static void tick(Minecraft mc) {
        boolean on = active(mc);
        // Worked target: integrity 45 gives (90 - 45) / 90 = 0.5, and integrity 0 gives 1.
        // Integrity below 0 would push it past 1, so min caps it at 1.
        float target = on ? Math.min(1f, (90f - MemoryLeakClient.integrity) / 90f) : 0f;
        // Each tick closes 6% of the gap, so rising from 0 toward 1 takes about 37 ticks to reach
        // 0.9 (0.94^37 ≈ 0.1). Falling off works the same way.
        intensity += (target - intensity) * 0.06f;
        // Snaps to exactly zero instead of decaying forever; drawMenuFilm already treats anything
        // under 0.02 as off.
        if (intensity < 0.01f) intensity = 0f;
        if (flicker > 0) flicker--;

        // Idle start-screen ambient — faint drone or occasional wind now and then (independent of integrity).
        if (mc.level == null && mc.screen != null) {
            // Counts down only while a screen is open with no world loaded. The next ambient then
            // comes 500 to 1199 ticks later.
            if (--menuAmbientCooldown <= 0) {
                menuAmbientCooldown = 500 + RNG.nextInt(700);
                SoundEvent amb = (RNG.nextInt(3) == 0) ? ModSounds.ENV_WIND : ModSounds.AMBIENT_DRONE;
                if (amb != null)
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(amb, 0.85f + RNG.nextFloat() * 0.2f, 0.30f));
            }
        } else {
            // After leaving a world or closing the screen, the first ambient plays 60 ticks after
            // returning to a menu.
            menuAmbientCooldown = 60; // not idle at the start screen (in-world or no screen)
        }

        // Easing and the flicker countdown above still run when inactive, so intensity fades out
        // instead of cutting off.
        if (!on) return;

        // Flicker timer: triggers more often as intensity rises.
        if (flicker <= 0) {
            // The chance per tick is 1/period: 1/140 at intensity 0, reaching the floor of 1/20
            // from about intensity 0.86. A flicker lasts 2 to 4 ticks.
            int period = Math.max(20, (int) (140f * (1f - intensity)));
            if (RNG.nextInt(period) == 0) flicker = 2 + RNG.nextInt(3);
        }

        // Distorted menu music: keep overriding the menu song with one that grows slower as intensity rises.
        if (--musicCooldown <= 0) {
            // The base range is 100 to 259 ticks, reduced by up to 80 at full intensity (20 to
            // 179). The clamp below keeps it at 40 or more.
            musicCooldown = 100 + RNG.nextInt(160) - (int) (80f * intensity);
            if (musicCooldown < 40) musicCooldown = 40;
            // Stops the normal music so the slowed copy is the only song heard.
            mc.getMusicManager().stopPlaying();
            // Pitch is 0.45 to 0.80 at intensity 0 and 0.20 to 0.55 at intensity 1, with the 0.2
            // floor applying there.
            float pitch = 0.45f + RNG.nextFloat() * 0.35f - 0.25f * intensity; // falls with intensity
            if (pitch < 0.2f) pitch = 0.2f;
            try {
                // Stops the previous distorted song first so replacements never stack.
                if (distortedSong != null) mc.getSoundManager().stop(distortedSong);
                distortedSong = SimpleSoundInstance.forUI(Musics.MENU.sound().value(), pitch,
                        0.25f * mc.options.getSoundSourceVolume(SoundSource.MUSIC)); // music: under the music slider
                mc.getSoundManager().play(distortedSong);
            } catch (Throwable ignored) { /* best-effort */ }
        }

        // Static bursts — louder as intensity rises.
        if (--staticCooldown <= 0) {
            // Bursts come every 120 to 359 ticks, at volume 1.5 (intensity 0) up to 4.0 (intensity
            // 1).
            staticCooldown = 120 + RNG.nextInt(240);
            if (ModSounds.GLITCH_STATIC != null) {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.GLITCH_STATIC,
                        0.6f + RNG.nextFloat() * 0.5f, 1.5f + 2.5f * intensity));
            }
        }
    }

    private static void drawMenuBaseline(GuiGraphicsExtractor g, int w, int h) {
        long ms = System.currentTimeMillis();

        // 0) Slow interference banding: translucent dark bands sweeping vertically over the whole screen.
        float ph = (ms % 5200L) / 5200f * 6.2831855f;
        int bandH = 2;
        for (int y = 0; y < h; y += bandH) {
            float s = (float) Math.sin(ph + y * 0.045f);                          // moving interference field
            int a = 20 + (int) (26f * (0.5f + 0.5f * s));                         // ~20–46 alpha
            g.fill(0, y, w, Math.min(h, y + bandH), argb(a, 0x05030A));           // near-black tracking noise
        }

        // 0b) Dark vignette on all four edges, eased cubically toward the border.
        int maxInsetB = (int) (Math.min(w, h) * 0.50f);
        for (int inset = 0; inset < maxInsetB; inset++) {
            float t = 1f - inset / (float) maxInsetB;
            int a = (int) (50f * t * t * t);
            if (a > 1) {
                int p = inset;                                                    // distance from the edge
                g.fill(0, p, w, p + 1, argb(a, 0x000000));
                g.fill(0, h - p - 1, w, h - p, argb(a, 0x000000));
                g.fill(p, 0, p + 1, h, argb(a, 0x000000));
                g.fill(w - p - 1, 0, w - p, h, argb(a, 0x000000));
            }
        }

        // 1) Chromatic-aberration ghosting — red/blue fringe along the left and right edges + behind the logo.
        int cs = Math.max(2, w / 200);
        g.fill(0, 0, cs + 2, h, argb(70, 0xFF0020));           // red fringe left
        g.fill(w - cs - 2, 0, w, h, argb(70, 0x00C0FF));       // blue fringe right

        int lx0 = w / 2 - 140, lx1 = w / 2 + 140, ly0 = 22, ly1 = 78;
        g.fill(lx0 - 3, ly0, lx1 - 3, ly1, argb(40, 0xFF0010)); // ghost offsets
        g.fill(lx0 + 3, ly0, lx1 + 3, ly1, argb(40, 0x00C0FF));

        // 2) Logo glitch — horizontal dark slices of the logo band, with colored noise blocks.
        for (int i = 0; i < 4; i++) {
            int gy = ly0 + RNG.nextInt(Math.max(1, ly1 - ly0));
            int gh = 1 + RNG.nextInt(4);
            g.fill(lx0, gy, lx1, Math.min(ly1, gy + gh), argb(150, 0x000000));
        }
        for (int i = 0; i < 6; i++) {
            int bx = lx0 + RNG.nextInt(Math.max(1, lx1 - lx0));
            int by = ly0 + RNG.nextInt(Math.max(1, ly1 - ly0));
            int s = 2 + RNG.nextInt(6);
            g.fill(bx, by, Math.min(lx1, bx + s), Math.min(ly1, by + s),
                    argb(120, RNG.nextBoolean() ? 0x00FFF0 : 0xFF00C8));
        }

        // 3) Button glitch: a wobbling colored fringe, dark slices and scanlines over the area of the top menu
        //    button (200 wide, at h/4 + 48).
        int bw = 200;
        int bx0 = (w / 2) - bw / 2, bx1 = (w / 2) + bw / 2, by0 = (h / 4) + 48, by1 = by0 + 20;
        int wob = (int) (3f * Math.sin(ph * 2f));
        g.fill(bx0 - 3 + wob, by0, bx1 - 3 + wob, by1, argb(55, 0xFF0010));   // strobe fringe
        g.fill(bx0 + 3 + wob, by0, bx1 + 3 + wob, by1, argb(55, 0x00C0FF));
        for (int i = 0; i < 3; i++) {                                         // dark slices
            int gx = bx0 + RNG.nextInt(bw), gw = 4 + RNG.nextInt(20);
            g.fill(gx, by0, Math.min(bx1, gx + gw), by1, argb(110, 0x000000));
        }
        for (int y = by0; y < by1; y += 2) g.fill(bx0, y, bx1, y + 1, argb(40, 0x000000)); // scanlines
    }

    /** ARGB builder from an 8-bit alpha and a 24-bit RGB value. */
    private static int argb(int a, int rgb) { return ((a & 0xFF) << 24) | (rgb & 0xFFFFFF); }

    public static void renderOverlay(GuiGraphicsExtractor g) {
        int w = g.guiWidth(), h = g.guiHeight();
        // A zero-size GUI gives nothing to draw, and RNG.nextInt(w) below would throw on 0.
        if (w <= 0 || h <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null && mc.screen != null) {
            drawMenuFilm(g, w, h);
        }
    }

    /**
     * Per-frame menu film overlay (fine scanlines, grain, rolling bright band, soft corruption vignette and a
     * red/blue edge split). Driven by the eased {@link #intensity} so it fades in as integrity falls and is clean
     * when healthy. Only called outside a world ({@code mc.level == null}).
     */
    private static void drawMenuFilm(GuiGraphicsExtractor g, int w, int h) {
        float m = intensity;
        if (m < 0.02f) return; // healthy save: menu is clean
        long ms = System.currentTimeMillis();

        // Fine scanlines — alternating dark rows, contrast scales with corruption.
        int scanA = (int) (10f * m);
        if (scanA > 1) {
            // Alternates between 0 and 1 every 60 ms, so the dark rows swap with the light ones.
            int yOff = (int) ((ms / 60L) % 2L);
            for (int y = yOff; y < h; y += 2) g.fill(0, y, w, y + 1, argb(scanA, 0x000000));
        }

        // Corruption frame — cubic vignette that is strongest at the edge and fades out by 0.60·min(w, h).
        int maxInset = (int) (Math.min(w, h) * 0.60f);
        // For a 480x270 GUI this is 162 rows deep, and the alpha at the edge is 40 * m.
        for (int inset = 0; inset < maxInset; inset++) {
            float t = 1f - inset / (float) maxInset;
            int a = (int) (40f * m * t * t * t);
            if (a > 1) {
                if (a > 90) a = 90;               // alpha cap
                int c = 0x05060A;
                g.fill(0, inset, w, inset + 1, argb(a, c));
                g.fill(0, h - inset - 1, w, h - inset, argb(a, c));
                g.fill(inset, 0, inset + 1, h, argb(a, c));
                g.fill(w - inset - 1, 0, w - inset, h, argb(a, c));
            }
        }

        // Red/blue color split at the very left/right edges.
        int edge = Math.max(1, w / 280);
        g.fill(0, 0, edge, h, argb((int) (30f * m), 0xFF0020));
        g.fill(w - edge, 0, w, h, argb((int) (30f * m), 0x0040FF));

        // Digital noise / static speckle.
        int specks = (int) (24f * m);
        // At most 24 single-pixel specks per frame, at m = 1.
        for (int i = 0; i < specks; i++) {
            int x = RNG.nextInt(w), y = RNG.nextInt(h);
            g.fill(x, y, x + 1, y + 1, argb((int) (18f * m), RNG.nextBoolean() ? 0xFFFFFF : 0x000000));
        }

        // A faint bright band rolling slowly up the screen.
        int rollH = Math.max(20, h / 6);
        // The negated remainder lies in (-(h + rollH), 0]. Wrapping then subtracting rollH gives
        // -rollH to h - 1, so the band enters from below and leaves past the top. It moves one
        // pixel every 26 ms.
        int rollY = (int) (-(ms / 26L) % (h + rollH));
        if (rollY < 0) rollY += (h + rollH);
        rollY -= rollH;
        for (int k = 0; k < rollH; k++) {
            int yy = rollY + k;
            if (yy >= 0 && yy < h) {
                // Alpha is 0 at both ends of the band and largest in its middle row.
                float soft = 1f - Math.abs((k - rollH / 2f) / (rollH / 2f)); // triangular falloff
                int a = (int) (7f * m * soft);
                if (a > 1) g.fill(0, yy, w, yy + 1, argb(a, 0xFFFFFF));
            }
        }
    }
}
