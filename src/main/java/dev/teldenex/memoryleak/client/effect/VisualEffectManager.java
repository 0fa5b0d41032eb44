package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.nullmob.NullEntity;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * Decaying "integrity" driven glitch overlay + anomaly events.
 *<p>
 * Two layers:
 *<ul>
 *  <li><b>Baseline</b> tension — grows smoothly as integrity drops, drives the
 *      constant low-level interference.</li>
 *  <li><b>Glitch surges</b> — sharp, random, <i>hard</i> bursts fired on a
 *      randomized timer. A low-integrity player should <b>never be able to
 *      predict</b> when one happens: cooldowns are stochastic and rhythmically
 *      irregular.</li>
 *</ul>
 * Also rolls rare anomaly events: edge flicker, peripheral entity glimpses,
 * monochrome drain and screen shake — all gated on integrity.
 */
public final class VisualEffectManager {

    /**
     * Shared by tick and every draw call; draw-time rolls give a different picture each frame.
     */
    private static final Random RNG = new Random();

    /** Feature switch; off ⇒ all overlay/event work is skipped. */
    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            // Only the visible amounts are zeroed. Timers such as stormTicks, fakeMinTicks and
            // releaseTicks stay put, and since tick returns early while disabled they resume where
            // they stopped once re-enabled.
            intensity = 0f; baseline = 0f; burst = 0f; dread = 0f;
            monochromeAmount = 0f; desaturation = 0f; screenShakeAmount = 0f;
            skyTintStrength = 0f; skySaturateStrength = 0f;
        }
    }

    private static volatile float intensity = 0f;

    private static float baseline = 0f;
    private static float burst = 0f;
    private static int burstCooldown = 0;

    // ---- rare anomaly events -----------------------------------------------
    /** Slow-building anxiety (0..1). Rises below 70 integrity and slowly
     *  drains above it — every event hits harder while it is high. */
    private static volatile float dread = 0f;
    private static int glimpseTicks = 0;        // frames of lingering glimpse
    private static int glimpseCooldown = 800;
    private static int glimpseSide = 0;          // 0 = left, 1 = right

    // ---- calm windows (tease suspense) -------------------------------------
    private static boolean calmPhase = false;
    private static int phaseTicks = 0;

    // ---- post-processing effects -------------------------------------------
    /** Greyscale amount 0..1, ramps with integrity decay. */
    public static volatile float monochromeAmount = 0f;
    /** Saturation drain 0..1 (mirrors monochrome). */
    public static volatile float desaturation = 0f;
    /** Screen-space shake amount 0..1. */
    public static volatile float screenShakeAmount = 0f;

    /** Wall-clock end of the loading mask (ms). */
    private static volatile long loadingMaskUntilMs = 0L;

    /** Keeps the loading mask active for the given duration; negative counts as 0. */
    public static void beginLoadingMask(long durationMs) {
        if (durationMs < 0L) durationMs = 0L;
        // A later call replaces the end time, so it can shorten an earlier mask as well as extend
        // it. A duration of 0 makes loadingMaskActive false at once.
        loadingMaskUntilMs = System.currentTimeMillis() + durationMs;
    }

    public static boolean loadingMaskActive() {
        return System.currentTimeMillis() < loadingMaskUntilMs;
    }

    /** Counts down ticks of the "fake minimize" effect. */
    private static volatile int fakeMinTicks = 0;
    private static final int FAKEMIN_TOTAL = 26;
    private static int fakeMinCooldown = 1600;

    // ---- flavored glitches -------------------------------------------------
    /** Current surge flavor 0..4: picks the channel colours; 2 adds vertical streaks,
     *  3 more glitch words, 4 more blocks. */
    private static volatile int glitchFlavor = 0;

    // ---- surge SFX (never the long ambient glitch loops) -------------------
    private static int glitchSfxCd = 0;
    /** Short glitch stings distinct from the ambient glitch loops. */
    private static final SoundEvent[] GLITCH_SFX = {
            ModSounds.GLITCH_STING,
    };

    /** Integrity from the last tick, read by the renderers. */
    private static volatile float lastIntegrity = 100f;

    /** 0..2 counter cycling every tick (scanline offset, storm burst rhythm). */
    private static int scanRoll = 0;

    /** Ticks left of a forced glitch storm. 0 = none. */
    private static volatile int stormTicks = 0;

    /** Active meta "game speaks to you" message. */
    private static volatile String metaMsg = null;
    private static volatile int metaMsgTicks = 0;

    private VisualEffectManager() {
    }

    public static void tick(Minecraft mc, float integrity) {
        if (!enabled) {
            return; // master switch off — no overlay, no events, no scans
        }
        lastIntegrity = integrity;
        // scanRoll advances on every enabled tick, including storms and quiet windows.
        scanRoll = (scanRoll + 1) % 3;
        if (glitchSfxCd > 0) glitchSfxCd--;
        // ---- proximity: null-entity scan around the player
        nullNear = false;
        if (mc.player != null && mc.level != null) {
            // inflate grows the box by 24 on every side, so the scan is a box and its corners lie
            // farther than 24 blocks away.
            AABB scan = mc.player.getBoundingBox().inflate(24.0);
            nullNear = !mc.level.getEntitiesOfClass(NullEntity.class, scan).isEmpty();
        }

        // ---- endgame release timer ---------------------------------------
        if (releaseTicks > 0) releaseTicks--;
        // Counting down here means a minimize lasts 26 ticks, about 1.3 s at 20 ticks per second.
        if (fakeMinTicks > 0) fakeMinTicks--;
        else if (MemoryLeakConfig.get().fakeMinimize
                && integrity <= MemoryLeakConfig.get().fakeMinimizeIntegrity) {
            // The cooldown is frozen while the effect plays (the first branch wins) and goes back
            // to 1600 whenever the feature is off or integrity is above its limit.
            if (--fakeMinCooldown <= 0) {
                // Gaps of 1800..4799 ticks with a 1-in-3 roll; a miss starts the full wait again.
                fakeMinCooldown = 1800 + RNG.nextInt(3000);
                if (RNG.nextInt(3) == 0) fakeMinTicks = FAKEMIN_TOTAL;
            }
        } else {
            fakeMinCooldown = 1600;
        }
        // ---- meta message timer ------------------------------------------
        if (metaMsgTicks > 0) metaMsgTicks--;

        // ---- horror timers: tick down FIRST (rendering reads these) ------
        if (skyGlitchForceTicks > 0) skyGlitchForceTicks--;
        if (shadowSweepTicks > 0) shadowSweepTicks--;
        if (lightBurstTicks > 0) lightBurstTicks--;

        // ---- sky tint: smooth fade 0 -> 1 as integrity falls (no jump) ---
        MemoryLeakConfig skyCfg = MemoryLeakConfig.get();
        float skyTarget = 0f;
        // The forced window wins over config, so forceSkyGlitch tints the sky even with
        // skyColorShift off.
        if (skyGlitchForceTicks > 0) {
            skyTarget = 1f; // force: saturated
        } else if (skyCfg.skyColorShift && integrity <= skyCfg.skyColorShiftIntegrity) {
            double denom = Math.max(1.0, skyCfg.skyColorShiftIntegrity);
            // Example: threshold 60 and integrity 30 give 0.5. Math.max(1.0, ...) avoids dividing
            // by zero when the threshold is 0.
            skyTarget = (float) Math.max(0.0, Math.min(1.0, (skyCfg.skyColorShiftIntegrity - integrity) / denom));
        }
        // Each tick closes 5% of the remaining gap, so from 0 it reaches 95% of the target in
        // about 58 ticks, roughly 3 s.
        skyTintStrength += (skyTarget - skyTintStrength) * 0.05f; // slow -> never a sudden jump
        // Exponential easing never reaches zero on its own; snapping below 0.002 lets it settle at
        // exactly 0.
        if (skyTintStrength < 0.002f) skyTintStrength = 0f;

        // ---- bright sky: only above the floor ----------------------------
        float satTarget = 0f;
        if (skyCfg.brightSky && integrity >= skyCfg.brightSkyFloor) {
            double sdenom = Math.max(1.0, 100.0 - skyCfg.brightSkyFloor);
            // Example: floor 40 and integrity 70 give 30 / 60 = 0.5; the Math.max guard covers a
            // floor of 100 or more.
            satTarget = (float) Math.max(0.0, Math.min(1.0, (integrity - skyCfg.brightSkyFloor) / sdenom));
        }
        skySaturateStrength += (satTarget - skySaturateStrength) * 0.05f;
        if (skySaturateStrength < 0.002f) skySaturateStrength = 0f;

        // ---- shadow sweep timer (above a minimum integrity, no sound) ----
        if (MemoryLeakConfig.get().shadowSweep
                && integrity >= MemoryLeakConfig.get().shadowSweepMinIntegrity) {
            if (--shadowCooldown <= 0) {
                // The cooldown restarts whether or not the 1-in-3 roll succeeds, so on average one
                // sweep comes per three cooldowns, and never while one is still running.
                shadowCooldown = 2400 + RNG.nextInt(3600); // ~2-5 min apart
                if (shadowSweepTicks <= 0 && RNG.nextInt(3) == 0) shadowSweepTicks = SHADOW_SWEEP_TOTAL;
            }
        } else if (shadowCooldown < 200) shadowCooldown = 200;

        // ---- light intrusion timer (low integrity, no sound) -------------
        if (MemoryLeakConfig.get().lightIntrusion
                && integrity <= MemoryLeakConfig.get().lightIntrusionIntegrity) {
            if (--lightBurstCooldown <= 0) {
                lightBurstCooldown = 1800 + RNG.nextInt(3000); // ~1.5-4 min apart
                if (lightBurstTicks <= 0 && RNG.nextInt(3) == 0) lightBurstTicks = LIGHT_BURST_TOTAL;
            }
        } else if (lightBurstCooldown < 200) lightBurstCooldown = 200;

        // ---- peripheral glimpse timer: never while you look at it --------
        if (pgTicks > 0) {
            if (mc.player != null) {
                float yaw = mc.player.getYRot();
                // Mth.degreesDifference wraps across ±180, so a turn from 359 to 1 degree counts
                // as 2. pgLastYaw is refreshed every tick, so this measures turn per tick: a slow
                // pan under 6 degrees per tick never cancels the glimpse.
                if (Math.abs(Mth.degreesDifference(pgLastYaw, yaw)) > 6f) {
                    pgTicks = 0; // player looked -> it vanishes
                }
                pgLastYaw = yaw;
            }
            if (pgTicks > 0) pgTicks--;
        }
        if (MemoryLeakConfig.get().peripheralGlimpse
                && integrity >= MemoryLeakConfig.get().peripheralGlimpseMinIntegrity) {
            if (--pgCooldown <= 0) {
                pgCooldown = 2000 + RNG.nextInt(3200); // ~1.5-4.5 min apart
                if (pgTicks <= 0 && RNG.nextInt(3) == 0) {
                    pgSide = RNG.nextInt(2);
                    // Capture the yaw now so the first comparison is against where the player is
                    // looking, not a yaw left over from an earlier glimpse.
                    if (mc.player != null) pgLastYaw = mc.player.getYRot();
                    pgTicks = PG_TOTAL;
                }
            }
        } else if (pgCooldown < 200) pgCooldown = 200;

        // ---- critical-state overflow: smooth ramp once below the floor ---
        if (overflowTicks > 0) overflowTicks--;
        MemoryLeakConfig ovCfg = MemoryLeakConfig.get();
        float ovTarget = 0f;
        if (ovCfg.criticalOverflow && integrity < ovCfg.criticalOverflowFloor) {
            double odenom = Math.max(1.0, ovCfg.criticalOverflowFloor);
            // Example: floor 20 and integrity 5 give 15 / 20 = 0.75.
            ovTarget = (float) Math.max(0.0, Math.min(1.0, (ovCfg.criticalOverflowFloor - integrity) / odenom));
        }
        // Eases at 8% per tick, faster than the sky factors.
        overflowStrength += (ovTarget - overflowStrength) * 0.08f;
        if (overflowStrength < 0.004f) overflowStrength = 0f;

        // ---- glitch storm: max intensity + shake + periodic forced bursts,
        //      until the timer runs out (overrides everything below)
        if (stormTicks > 0) {
            stormTicks--;
            intensity = 1f;
            screenShakeAmount = Math.max(screenShakeAmount, 0.7f);
            // scanRoll cycles 0..2, so a storm forces a burst every third tick; the sting still
            // obeys its 6..11 tick cooldown.
            if (scanRoll == 0) forceBurst();
            if (glimpseTicks > 0) glimpseTicks--;
            // Returning here skips calm windows, baseline, dread, stage, monochrome and the
            // glimpse cooldown, so those hold their values for the whole storm. Only the timers
            // above this point keep running.
            return;
        }

        // ---- calm windows: sometimes the world goes quiet for a while ----
        if (MemoryLeakConfig.get().glitchCalmWindows) {
            // phaseTicks starts at 0, so the first tick with calm windows on flips calmPhase to
            // true and the first window is always a quiet one.
            if (--phaseTicks <= 0) {
                calmPhase = !calmPhase;
                phaseTicks = calmPhase
                        ? (500 + RNG.nextInt(900))    // quiet window ~25–70s
                        : (700 + RNG.nextInt(1400));  // loud window ~35–105s
            }
            if (calmPhase) {
                // quiet world: everything eases to 0 instead of jumping
                baseline += (0f - baseline) * 0.03f;
                burst = Math.max(0f, burst - 0.06f);
                intensity += (Math.max(baseline, burst) - intensity) * 0.2f;
                monochromeAmount = Math.max(0f, monochromeAmount - 0.02f);
                desaturation = monochromeAmount;
                screenShakeAmount = Math.max(0f, screenShakeAmount - 0.05f);
                edgeFlicker = Math.max(0f, edgeFlicker - 0.02f);
                if (glimpseTicks > 0) glimpseTicks--;
                // Same early return in a quiet window: dread, stage and the surge trigger are
                // frozen, and the next surge waits until a loud window resumes.
                return;
            }
        }

        // ---- baseline tension ---------------------------------------------
        float baseTarget = integrity >= 25f ? 0f : Math.min(0.45f, (25f - integrity) / 45f);

        // ---- near-death stages --------------------------------------------
        stage = stageFor(integrity);
        // edge flicker from stage 1
        float edgeTarget = stage == 1 ? 0.22f + 0.12f * dread : (stage >= 2 ? 0.34f + 0.16f * dread : 0f);
        edgeFlicker += (edgeTarget - edgeFlicker) * 0.08f;

        // ---- dread ramp: accrues below 70 integrity, slowly drains above --
        if (integrity < 70f) {
            // Accrues faster the lower integrity goes: at 35 it gains 0.0009 per tick, about 1100
            // ticks from 0 to 1. Draining at 0.0012 empties a full meter in about 830 ticks.
            dread = Math.min(1f, dread + 0.0006f * (1f + (70f - integrity) / 70f));
        } else {
            dread = Math.max(0f, dread - 0.0012f);
        }
        // With no dread the target is halved, so at integrity 16 the baseline settles near 0.1
        // instead of 0.2.
        baseline += ((baseTarget * (0.5f + 0.5f * dread)) - baseline) * 0.05f;

        // ---- surge decay ---------------------------------------------------
        burst = Math.max(0f, burst - 0.06f);

        // ---- stochastic surge trigger -------------------------------------
        if (integrity < 82f && --burstCooldown <= 0) {
            burstCooldown = nextCooldown(integrity);
            burst = Math.max(burst, burstStrength(integrity));
            glitchFlavor = pickFlavorForStage();
            maybePlayGlitchSfx(burst);
        }

        float in = Math.max(baseline, burst);
        // Both directions use 0.35; the gentler fall comes from burst losing 0.06 per tick above.
        intensity += (in - intensity) * 0.35f; // fast attack, gentle release

        // ---- monochrome drain at real low integrity (watch the world fade) -
        // ramps with dread
        float mono = Math.max(0f, (40f - integrity) / 40f) * (0.3f + 0.7f * dread);
        monochromeAmount = Math.min(1f, mono);
        desaturation = monochromeAmount;

        // ---- screen shake only kicks in on hard bursts --------------------
        float shake = (burst - 0.45f) * 2.2f;
        screenShakeAmount = shake <= 0f ? 0f : Math.min(1f, shake);
        // stage 4 is permanently jittery the whole time you are dying
        if (stage == 4) {
            screenShakeAmount = Math.max(screenShakeAmount, 0.35f + 0.55f * dread);
        }

        // ---- peripheral glimpse (below 50 integrity) ----------------------
        if (glimpseTicks > 0) glimpseTicks--;
        if (integrity < 50f) {
            if (--glimpseCooldown <= 0) {
                // Dread shortens the gap: at dread 1 the base is 1300, plus up to 1499 random
                // ticks.
                int base = Math.max(500, (int) (2600f * (1f - 0.5f * dread)));
                glimpseCooldown = base + RNG.nextInt(1500);
                glimpseTicks = 2 + RNG.nextInt(2); // 2-3 frames; never stand and stare
                glimpseSide = RNG.nextInt(2);
            }
        } else {
            glimpseCooldown = 800; // reset so first glimpse isn't instant
        }
    }

    /** Random, irregular gap. Rhythm stays unpredictable even as it speeds up. */
    private static int nextCooldown(float integrity) {
        float base;
        if (integrity >= 70f) base = 3600f;
        else if (integrity >= 55f) base = 2200f;
        else if (integrity >= 35f) base = 1300f;
        else if (integrity >= 15f) base = 900f;
        else base = 600f;

        // Full dread cuts every band by 35%, e.g. 600 becomes 390 at integrity below 15.
        base *= 1f - 0.35f * dread;

        // The floor of 40 keeps even the shortest gap at 32..47 ticks.
        int b = Math.max(40, (int) base);
        // Result lies in 0.8b..1.2b. Example: integrity 40 and dread 0.5 give 1300 * 0.825 = 1072,
        // so 857 + nextInt(428), i.e. 857..1284 ticks. Math.max(1, ...) keeps the bound positive,
        // as nextInt rejects 0.
        return (int) (b * 0.8f) + RNG.nextInt(Math.max(1, (int) (b * 0.4f)));
    }

    /** Burst strength by integrity band, raised by dread, randomly scaled 0.7..1.3. */
    private static float burstStrength(float integrity) {
        float s;
        if (integrity >= 70f) s = 0.12f;
        else if (integrity >= 55f) s = 0.28f;
        else if (integrity >= 35f) s = 0.50f;
        else if (integrity >= 15f) s = 0.55f;
        else s = 0.80f;

        s += dread * 0.20f;

        // Example: integrity 10 with dread 1 gives 1.0, scaled to 0.7..1.3 and capped at 1.
        // Integrity 75 with dread 0 gives only 0.084..0.156.
        return Math.min(1f, s * (0.7f + RNG.nextFloat() * 0.6f));
    }

    public static float intensity() {
        return intensity;
    }

    public static float currentIntensity() {
        return intensity;
    }

    /** Accumulated dread (0..1). */
    public static float dread() {
        return dread;
    }

    /** Last-seen integrity (0..100). */
    public static float currentIntegrity() {
        return lastIntegrity;
    }

    private static volatile boolean nullNear = false;

    /** True while a null-entity is within 24 blocks of the player. */
    public static boolean isNullNear() {
        return nullNear;
    }

    /** Current near-death escalation stage: 0 none .. 4 final descent. */
    private static volatile int stage = 0;
    /** Edge flicker strength 0..1 (stage 1+). */
    private static volatile float edgeFlicker = 0f;

    /**
     * Bounds are exclusive: integrity exactly 5 is stage 3 and exactly 50 is stage 0.
     */
    private static int stageFor(float integrity) {
        if (integrity < 5f) return 4;
        if (integrity < 15f) return 3;
        if (integrity < 30f) return 2;
        if (integrity < 50f) return 1;
        return 0;
    }

    public static int stage() {
        return stage;
    }

    /** Surge flavor matched to the dying stage: worse stage → nastier look. */
    private static int pickFlavorForStage() {
        switch (stage) {
            case 1: return RNG.nextInt(2);              // stage 1: flavors 0 / 1
            case 2: return RNG.nextBoolean() ? 0 : 2;   // stage 2: + vertical streaks
            // Flavor 4 with chance 1/3, otherwise 0 or 3 at 1/3 each.
            case 3: return RNG.nextInt(3) == 0 ? 4 : (RNG.nextBoolean() ? 0 : 3); // + blocks / words
            case 4: return 4;                           // final descent: blocks every time
            // Stage 0 may pick any of the five flavors.
            default: return RNG.nextInt(5);
        }
    }

    // ---- boss / trauma jump-scare hooks ------------------------------------

    /** Forces an immediate max-intensity glitch burst. */
    public static void forceBurst() {
        glitchFlavor = RNG.nextInt(5);
        burst = 1f;
        intensity = 1f;
        screenShakeAmount = 1f;
        maybePlayGlitchSfx(1f);
    }

    /** Plays a short glitch sting on surges (never the long ambient/jumpscare loops). */
    private static void maybePlayGlitchSfx(float strength) {
        if (glitchSfxCd > 0) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        float s = Math.min(1f, Math.max(0f, strength));
        // gate by strength so small surges are rarer, forced bursts always play
        if (s < 1f && RNG.nextFloat() > (0.35f + 0.60f * s)) return;
        glitchSfxCd = 6 + RNG.nextInt(6); // ~0.3-0.6s between stings
        // With a single entry this always picks index 0.
        SoundEvent ev = GLITCH_SFX[RNG.nextInt(GLITCH_SFX.length)];
        if (ev == null) return;
        float pitch = 0.85f + RNG.nextFloat() * 0.30f;
        float vol = 0.35f + 0.20f * s;
        try {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ev, pitch, vol));
        } catch (Throwable ignored) {
            /* never let an SFX failure break the overlay */
        }
    }

    /** Pair a *scary* clip with a visual flinch (distortions / glitches). */
    public static void accompanyScarySound(float strength) {
        float s = Math.min(1f, Math.max(0f, strength));
        glitchFlavor = pickFlavorForStage();
        // Strength 1 gives a burst of at least 0.85. Intensity is raised at once so the next frame
        // shows it without waiting for tick's easing.
        burst = Math.max(burst, 0.45f + 0.40f * s);
        intensity = Math.max(intensity, burst);
        screenShakeAmount = Math.max(screenShakeAmount, 0.20f * s);
        if (glimpseTicks <= 0 && RNG.nextInt(3) == 0) {
            glimpseTicks = 2 + RNG.nextInt(2);
            glimpseSide = RNG.nextInt(2);
        }
    }

    // ---- endgame release ---------------------------------------------------

    private static final int RELEASE_TOTAL = 160;
    private static volatile int releaseTicks = 0;

    public static void triggerRelease() {
        releaseTicks = RELEASE_TOTAL;
    }

    /** Immediate glitch storm for {@code seconds} (at least one second). */
    public static void triggerGlitchStorm(int seconds) {
        // Seconds become ticks at 20 per second; 0 or a negative count still gives 20 ticks. A new
        // call replaces the remaining time rather than adding to it.
        stormTicks = Math.max(20, seconds * 20);
    }

    /** Déjà vu: a "repeating moment" message plus a full-strength glitch burst. */
    public static void triggerDejaVu() {
        String[] lines = {"DEJA VU.", "YOU HAVE BEEN HERE BEFORE?", "THIS PLACE IS REPEATING."};
        metaMsg = lines[RNG.nextInt(lines.length)];
        metaMsgTicks = 70;
        // The message lasts 70 ticks, shorter than the 80 of showMetaMessage.
        forceBurst();
    }

    /** "The game speaks": a message drawn across the middle of the screen; out-of-range idx picks one at random. */
    public static void showMetaMessage(int idx) {
        // personal lines built from the player's username
        String name = "you";
        try {
            String n = Minecraft.getInstance().getUser().getName();
            // Falls back to "you" when the user lookup throws or returns no usable name.
            if (n != null && !n.isEmpty()) name = n;
        } catch (Throwable ignored) { }
        String[] msgs = {
            "I SEE YOU.",
            "WHY ARE YOU STILL HERE, " + name + "?",
            "THE HEAP REMEMBERS " + name + ".",
            "DO NOT LOOK BACK.",
            "IT KNOWS YOUR NAME.",
            "0x4D 45 4D 4F 52 59", // "MEMORY"
            name + ", CLOSE THE GAME.",
        };
        if (idx < 0 || idx >= msgs.length) idx = RNG.nextInt(msgs.length);
        metaMsg = msgs[idx];
        metaMsgTicks = 80;
    }

    private static void drawMetaMessage(GuiGraphicsExtractor g, int w, int h) {
        String msg = metaMsg;
        // metaMsg itself is never cleared; whether it shows depends on metaMsgTicks.
        if (msg == null) return;
        Font font = Minecraft.getInstance().font;
        if (font == null) return;
        int tw = font.width(msg);
        // ±2 px jitter on both axes, rolled every frame.
        int x = (w - tw) / 2 + (RNG.nextInt(5) - 2);
        int y = h / 2 - 4 + (RNG.nextInt(5) - 2);
        // Full opacity until the last 20 ticks, then a linear fade: 10 ticks left gives 127.
        int a = metaMsgTicks < 20 ? (int) (255f * metaMsgTicks / 20f) : 255;
        // chromatic-aberration ghost copies + a dark backing bar
        g.fill(0, y - 6, w, y + 14, argb(Math.min(180, a), 0x000000));
        // The two offset colour copies go first and the white copy last, so the readable text sits
        // on top.
        g.text(font, msg, x - 1, y, argb(a, 0xFF0030));
        g.text(font, msg, x + 1, y, argb(a, 0x00C0FF));
        g.text(font, msg, x, y, argb(a, 0xFFFFFF));
    }

    // ---- in-game film filter (always-on lo-fi look) ------------------------
    /**
     * Permanent film-degradation layer drawn over the whole GUI during normal
     * gameplay: fine scanlines, a static vignette, animated grain, rolling
     * bands, chromatic edge fringes, RGB phosphor stripes and a soft projector
     * flicker.
     * <p>
     * It runs every frame with its own time-driven animation and scales with
     * how degraded the current memory is plus the current glitch {@link #intensity},
     * so it fades out as you heal.
     */
    private static void drawFilmOverlay(GuiGraphicsExtractor g, int w, int h) {
        // Example: integrity 50 gives decay 0.5, so base is the larger of 0.3 and the glitch
        // intensity.
        float decay = Math.max(0f, Math.min(1f, (100f - lastIntegrity) / 100f));
        float gl = Math.max(0f, Math.min(1f, intensity));
        float base = Math.max(decay * 0.6f, gl);
        if (base < 0.012f) {
            base = 0.012f; // keep a faint film texture even at full integrity
        }

        long ms = System.currentTimeMillis();

        // 1) fine horizontal scanlines — the classic lo-fi CRT/film texture
        int slA = (int) (7f + 13f * base);
        // The row phase flips every 60 ms.
        for (int y = (int) ((ms / 60L) % 2); y < h; y += 2) {
            g.fill(0, y, w, y + 1, argb(Math.min(34, slA), 0x000000));
        }

        // 2) soft vignette — one-pixel rings from the outside in, each with its
        //    own alpha.
        int maxInset = (int) (Math.min(w, h) * 0.55f);
        float vigMax = 24f + 46f * decay + 12f * gl; // darkest ring intensifies as you decay
        int vigCol = 0x05060A; // slightly blue-dark vignette
        // Cap how far the SIDE vignette extends so it doesn't bracket the hotbar.
        int hudTop = (int) (h * 0.74f);
        for (int inset = 0; inset < maxInset; inset++) {
            float t = 1f - (float) inset / maxInset;
            // Cubic falloff keeps the dark near the edge: halfway in, alpha is one eighth of
            // vigMax.
            int a = (int) (vigMax * t * t * t); // cubic falloff
            if (a <= 1) continue;
            if (a > 90) a = 90;
            g.fill(0, inset, w, inset + 1, argb(a, vigCol));          // top band, full width
            g.fill(inset, 0, inset + 1, hudTop, argb(a, vigCol));     // left band, stops at the hotbar
            g.fill(w - inset - 1, 0, w - inset, hudTop, argb(a, vigCol)); // right band
        }

        // 3) drifting grain — random dots, density rises with degradation and glitching.
        int grains = (int) (22f + base * 80f);
        int grainA = (int) (8f + 20f * base);
        for (int i = 0; i < grains; i++) {
            int nx = RNG.nextInt(w);
            int ny = RNG.nextInt(h);
            g.fill(nx, ny, nx + 1, ny + 1, argb(grainA, RNG.nextBoolean() ? 0xFFFFFF : 0x000000));
        }

        // 4) slowly-rolling translucent dark band — the "film roll" across the screen
        int period = Math.max(1, h + 60);
        // Moves down one row every 11 ms.
        int by = (int) ((ms / 11L) % period) - 30;
        int bh = Math.max(6, h / 22);
        for (int k = 0; k < bh; k++) {
            int yy = by + k;
            if (yy < 0 || yy >= h) continue;
            // Triangle profile: 0 at the band edges, 1 in the middle.
            float soft = 1f - Math.abs((k - bh / 2f) / (bh / 2f)); // 0 at edges, 1 mid
            int a = (int) ((9f + 24f * base) * soft);
            if (a <= 1) continue;
            g.fill(0, yy, w, yy + 1, argb(a, 0x000000));
        }

        // 5) chromatic fringes on the side edges: low integrity, a nearby null
        //    entity or glitch surges widen them
        float chroma = 0f;
        if (lastIntegrity < 40f) chroma = (40f - lastIntegrity) / 40f * 0.6f;
        // A nearby null entity forces at least 0.85 whatever the integrity.
        if (isNullNear()) chroma = Math.max(chroma, 0.85f);
        chroma += gl * 0.3f;
        if (chroma > 0.02f) {
            int span = Math.max(2, (int) (4f + chroma * 14f));
            for (int i = 0; i < span; i++) {
                float t = 1f - (float) i / span;
                int a = (int) (58f * chroma * t);
                if (a <= 1) continue;
                g.fill(i, 0, i + 1, h, argb(a, 0xFF0020));          // left: red
                g.fill(w - i - 1, 0, w - i, h, argb(a, 0x0060FF));  // right: blue
            }
        }

        // 6) faint RGB phosphor stripes
        int phA = (int) (6f + 10f * base);
        for (int x = 0; x < w; x += 3) {
            g.fill(x,     0, x + 1, h, argb(phA, 0xFF0030));
            g.fill(x + 1, 0, x + 2, h, argb(phA, 0x00FF40));
            g.fill(x + 2, 0, x + 3, h, argb(phA, 0x0030FF));
        }

        // 7) wide faint bright band rolling upward
        int rollH = Math.max(20, h / 6);
        // Java % keeps the sign of the dividend, so this lies in -(h+rollH)..0; adding the period
        // and subtracting rollH gives -rollH..h, falling over time so the band rises.
        int rollY = (int) (-(ms / 26L) % (h + rollH));
        if (rollY < 0) rollY += h + rollH;
        rollY -= rollH;
        for (int k = 0; k < rollH; k++) {
            int yy = rollY + k;
            if (yy < 0 || yy >= h) continue;
            float soft = 1f - Math.abs((k - rollH / 2f) / (rollH / 2f));
            int a = (int) ((4f + 10f * base) * soft);
            if (a <= 1) continue;
            g.fill(0, yy, w, yy + 1, argb(a, 0xFFFFFF));
        }

        // 8) projector flicker — a soft time-driven darkening wave, so the
        //    screen always reads as a living feed.
        float flick = (float) Math.sin(ms / 70.0) * 0.5f + 0.5f; // 0..1
        int fa = (int) (flick * (5f + 14f * base));
        if (fa > 1) {
            g.fill(0, 0, w, h, argb(fa, 0x000000));
        }
        // rare dark dip during strong surges
        if (gl > 0.6f && RNG.nextInt(150) == 0) {
            g.fill(0, 0, w, h, argb((int) (50f * gl), 0x000000));
        }
    }

    /**
     * Shader-independent aged-film degradation drawn over the whole GUI.
     * Fill-based, so it works on any GPU, and animated so the picture is always alive.
     */
    private static void drawAgedFilm(GuiGraphicsExtractor g, int w, int h) {
        long ms = System.currentTimeMillis();

        // 1) warm sepia flat-tint
        g.fill(0, 0, w, h, argb(40, 0x2A1A06));
        //    plus a faint cool tint so the warm grade doesn't roll into paper-yellow.
        g.fill(0, 0, w, h, argb(20, 0x0A0F14));

        // 2) coarse scanlines (two-phase roll) + faint RGB shutter stripes
        int roll = (int) ((ms / 55L) % 2);
        for (int y = roll; y < h; y += 2) {
            g.fill(0, y, w, y + 1, argb(46, 0x000000));
        }
        // Runs only while x + 2 < w so every stripe triple fits inside the width.
        for (int x = 0; x + 2 < w; x += 3) {
            g.fill(x,     0, x + 1, h, argb(12, 0xFF0030));
            g.fill(x + 1, 0, x + 2, h, argb(12, 0x00FF40));
            g.fill(x + 2, 0, x + 3, h, argb(12, 0x0030FF));
        }

        // 3) edge burnout — film-projector light-leak. Just two cheap edges; the
        //    centre stays untouched.
        int span = Math.max(4, w / 60);
        for (int i = 0; i < span; i++) {          // left / right: one fill per column
            float t = 1f - (float) i / span;
            int a = (int) (70f * t);
            if (a <= 1) continue;
            g.fill(i, 0, i + 1, h, argb(a, 0xFF2000));      // left
            g.fill(w - i - 1, 0, w - i, h, argb(a, 0x0060FF)); // right
        }

        // 4) faint vignette — a few nested rings; the side bands stop above the
        //    hotbar (bottom ~26%).
        int rings = Math.max(1, Math.min(w, h) / 8);
        int hudKeep = (int) (h * 0.74f); // side bands stop above the hotbar
        for (int inset = 0; inset < rings; inset++) {
            float t = 1f - (float) inset / rings;
            int a = (int) (90f * t * t); // quadratic falloff
            if (a <= 1) continue;
            g.fill(0, inset, w, inset + 1, argb(a, 0x000000));               // top band
            g.fill(inset, 0, inset + 1, hudKeep, argb(a, 0x000000));          // left (no hotbar)
            g.fill(w - inset - 1, 0, w - inset, hudKeep, argb(a, 0x000000));  // right (no hotbar)
        }

        // 5) dust / sensor-dirt — sparse specks, count scales with area.
        int grains = Math.max(20, (w * h) / 1400);
        for (int i = 0; i < grains; i++) {
            int nx = RNG.nextInt(w);
            int ny = RNG.nextInt(h);
            g.fill(nx, ny, nx + 1, ny + 1, argb(22, RNG.nextBoolean() ? 0xFFFFFF : 0x000000));
        }

        // 6) one slow rolling bright band — the film/tracking bar.
        int bh = Math.max(10, h / 14);
        int period = h + bh;
        // by runs from h down to 1 - bh, so the band sweeps upward once every (h + bh) × 16 ms.
        int by = period - (int) ((ms / 16L) % period) - bh; // sweeps upward, looping
        for (int k = 0; k < bh; k++) {
            int yy = by + k;
            if (yy < 0 || yy >= h) continue;
            float soft = 1f - Math.abs((k - bh / 2f) / (bh / 2f));
            int a = (int) (26f * soft);
            if (a <= 1) continue;
            g.fill(0, yy, w, yy + 1, argb(a, 0xFFFFFF));
        }

        // 7) rare dark dip — a quick frame drop.
        if (RNG.nextInt(110) == 0) {
            g.fill(0, 0, w, h, argb(60, 0x000000));
        }
    }

    // ---- post-processing: colour grading via fills -------------------------

    /**
     * Paints decay-driven scanlines, an edge vignette and chromatic aberration
     * as plain coloured quads — no fullscreen shader.
     */
    private static void drawPostEffects(GuiGraphicsExtractor g, int w, int h) {
        float decay = Math.max(0f, Math.min(1f, (100f - lastIntegrity) / 100f)); // 0 full .. 1 empty
        float glitch = intensity;

        // ---- CRT scanlines + roll (combines decay residue and the glitch surge) ----
        int sa = (int) (12f + 22f * decay + 34f * glitch);
        if (sa > 3) {
            int a = Math.min(120, sa);
            for (int y = scanRoll; y < h; y += 3) {
                g.fill(0, y, w, y + 1, argb(a, 0x000000));
            }
        }

        // ---- VHS/projection edge vignette: several fading shades per edge, not
        //      one flat bar. Core stays open; corners deepen — a soft lens falloff. ----
        float vig = 0.20f + 0.45f * decay + 0.25f * glitch;   // overall strength
        int steps = 6;
        int band = Math.max(2, Math.min(w, h) / 24);           // thickness of each step band
        for (int i = 0; i < steps; i++) {
            int a = (int) (vig * 150f * (1f - (float) i / steps)) + (RNG.nextInt(9) - 4);
            if (a <= 2) continue;
            a = Math.min(160, a);
            int inset = i * band;
            g.fill(0, inset, w, inset + band, argb(a, 0x000000));          // top
            g.fill(0, h - inset - band, w, h - inset, argb(a, 0x000000));  // bottom
            g.fill(inset, 0, inset + band, h, argb(a, 0x000000));          // left
            g.fill(w - inset - band, 0, w - inset, h, argb(a, 0x000000));  // right
        }

        // ---- random dark corner blot, more frequent as decay grows ----
        if (RNG.nextInt(Math.max(3, (int) (45f * (1f - decay)))) == 0) {
            int cs = band * 2;
            int cx = RNG.nextBoolean() ? 0 : (w - cs);
            int cy = RNG.nextBoolean() ? 0 : (h - cs);
            g.fill(cx, cy, cx + cs, cy + cs, argb((int) (60f + 110f * decay), RNG.nextBoolean() ? 0x000000 : 0x0A0A12));
        }

        // ---- chromatic aberration: red/cyan ghosts offset sideways near death;
        //      a null entity nearby triggers it even at high health ----
        float chroma = 0f;
        if (lastIntegrity < 30f) chroma = (30f - lastIntegrity) / 30f * 0.55f;
        if (nullNear) chroma = Math.max(chroma, 0.9f);
        chroma += glitch * 0.35f;
        if (chroma > 0.02f) {
            int shift = Math.max(1, (int) (2f + chroma * 8f));
            int a = (int) (22f + 55f * Math.min(1f, chroma));
            g.fill(-shift, 0, w - shift, h, argb(a, 0xFF0010)); // red ghost left
            g.fill(shift, 0, w + shift, h, argb(a, 0x00B0FF));  // cyan ghost right
            // edge colour-fringing strips for the classic CA look
            int edgeA = Math.min(190, a * 2);
            g.fill(0, 0, shift + 2, h, argb(edgeA, 0xFF0020));
            g.fill(w - shift - 2, 0, w, h, argb(edgeA, 0x00C0FF));
        }
    }

    // ---- sky glitches & horror events --------------------------------------

    /** Timers for the horror sequences. */
    private static volatile int shadowSweepTicks = 0;
    private static int shadowCooldown = 600;
    private static final int SHADOW_SWEEP_TOTAL = 16;

    private static volatile int lightBurstTicks = 0;
    private static int lightBurstCooldown = 900;
    private static final int LIGHT_BURST_TOTAL = 7;

    /** Peripheral glimpse: a tall figure at the EDGE of your vision, gone as
     *  soon as you turn. Tick-driven (no yaw needed at render time). */
    private static volatile int pgTicks = 0;
    private static int pgCooldown = 700;
    private static final int PG_TOTAL = 5;
    private static int pgSide = 0;        // 0 = left, 1 = right

    /** Critical-state overflow: dark drips spilling down the picture. */
    private static volatile int overflowTicks = 0;
    private static final int OVERFLOW_TOTAL = 40;
    private static float overflowStrength = 0f;

    /** While > 0, force the full sky-glitch look regardless of integrity. */
    private static volatile int skyGlitchForceTicks = 0;

    /** Smoothly-transitioning sky tint factor (fades with integrity / forced window). */
    public static volatile float skyTintStrength = 0f;

    /** Smoothly-transitioning sky saturation factor, rising with integrity above the floor. */
    public static volatile float skySaturateStrength = 0f;

    /** Forces the full sky-glitch look for 200 ticks, with a sound cue. */
    public static void forceSkyGlitch() {
        skyGlitchForceTicks = 200;
        cue(ModSounds.GLITCH_DIGITAL_GLITCHES, 0.8f, 0.7f);
    }

    /** Starts a shadow sweep now, with a sound cue. */
    public static void forceShadowSweep() {
        shadowSweepTicks = SHADOW_SWEEP_TOTAL;
        cue(ModSounds.AMBIENT_FLYBY, 0.7f, 0.8f);
    }

    /** Starts a light burst now, with a sound cue. */
    public static void forceLightBurst() {
        lightBurstTicks = LIGHT_BURST_TOTAL;
        cue(ModSounds.GLITCH_SURGE, 1f, 0.7f);
    }

    /** Shows a peripheral glimpse on a random side now, with a sound cue. */
    public static void forcePeripheralGlimpse() {
        pgSide = RNG.nextInt(2);
        Minecraft m = Minecraft.getInstance();
        // Same yaw capture as the timed glimpse, so the first tick after forcing does not cancel
        // it.
        if (m != null && m.player != null) pgLastYaw = m.player.getYRot();
        pgTicks = PG_TOTAL;
        cue(ModSounds.DISTORTED_BREATH, 1f, 0.6f);
    }

    /** Linear colour blend (c0 at f=0 .. c1 at f=1). */
    private static int blend(int c0, int c1, float f) {
        // Clamping f keeps the result between the two colours instead of extrapolating.
        f = Math.max(0f, Math.min(1f, f));
        int r = (int) (((c0 >> 16) & 0xff) + (((c1 >> 16) & 0xff) - ((c0 >> 16) & 0xff)) * f);
        int gch = (int) (((c0 >> 8) & 0xff) + (((c1 >> 8) & 0xff) - ((c0 >> 8) & 0xff)) * f);
        int b = (int) ((c0 & 0xff) + ((c1 & 0xff) - (c0 & 0xff)) * f);
        // The result carries no alpha byte; pass it through argb before filling.
        return (r << 16) | (gch << 8) | b;
    }

    private static void drawSkyGlitch(GuiGraphicsExtractor g, int w, int h) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        boolean forced = skyGlitchForceTicks > 0;
        if (!forced) {
            if (!cfg.skyGlitch) return;
            if (lastIntegrity > cfg.skyGlitchIntegrity) return;
        }
        // integrity-scaled wrongness: progressive the whole way down
        float t;
        if (forced) t = 1f;
        else {
            // Example: threshold 50 and integrity 20 give t = 0.6.
            double d = (cfg.skyGlitchIntegrity - lastIntegrity) / Math.max(1.0, cfg.skyGlitchIntegrity);
            t = (float) Math.max(0.0, Math.min(1.0, d));
        }
        if (t <= 0.001f) return;

        // horizon follows the player's pitch
        float pitch = 0f;
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null) pitch = mc.player.getXRot(); // -90 up .. +90 down
        // Pitch 0 puts the horizon at mid-screen; looking 35 degrees up fills the screen, and
        // looking 35 or more degrees down drops it to 0.
        int horizon = (int) (h * Math.max(0f, Math.min(1f, 0.5f - pitch / 70f)));
        // Also keeps RNG.nextInt(horizon) below from getting a bound of 0.
        if (horizon < 2) return;
        long ms = System.currentTimeMillis();
        // The pulse swings 0.56..1.0 with a period of about 5.7 s (2π × 900 ms).
        float pulse = 0.78f + 0.22f * (float) Math.sin(ms / 900.0);
        int topA = (int) (175f * t * pulse);
        if (topA > 220) topA = 220;

        for (int y = 0; y < horizon; y++) {           // 0 (top) .. 1 (horizon)
            float f = (float) y / horizon;
            int rgb = blend(0x2A0140, 0x7A1066, f);
            // Alpha falls to 60% of topA at the horizon.
            int a = (int) (topA * (1f - 0.40f * f));
            if (a > 1) g.fill(0, y, w, y + 1, argb(a, rgb));
        }

        // ---- tear lines across the sky band ----
        int tears = 1 + (int) (t * 4f);
        for (int i = 0; i < tears; i++) {
            if (RNG.nextInt(3) != 0) continue;
            int by = RNG.nextInt(horizon);
            int bh = 1 + RNG.nextInt(2 + (int) (t * 5f));
            int a = (int) (120f + 110f * t);
            g.fill(0, by, w, Math.min(horizon, by + bh), argb(Math.min(235, a),
                    RNG.nextBoolean() ? 0xB030FF : 0x140020));
        }
    }

    /** A soft dark band drifting left to right across the screen. */
    private static void drawShadowSweep(GuiGraphicsExtractor g, int w, int h) {
        if (shadowSweepTicks <= 0) return;
        // p runs from 0 on the first tick to 15/16 on the last.
        float p = 1f - shadowSweepTicks / (float) SHADOW_SWEEP_TOTAL;
        // cx moves from -0.4w to about 1.29w, so the band enters and leaves mostly off screen.
        int cx = (int) (-w * 0.4f + p * (w * 1.8f)); // drifts left -> right (tick-driven = smooth)
        int half = Math.max(1, (int) (w * 0.33f));
        int lo = Math.max(0, cx - half), hi = Math.min(w, cx + half);
        for (int x = lo; x < hi; x++) {               // one fill per column: a soft shadow
            float f = 1f - Math.abs(x - cx) / (float) half;
            if (f <= 0) continue;
            // Quadratic falloff: 150 at the centre column, 0 at ±half.
            int a = (int) (150f * f * f);
            if (a > 1) g.fill(x, 0, x + 1, h, argb(a, 0x000000));
        }
    }

    private static float pgLastYaw = 0f;

    /** A dark eyeless figure at the edge of vision, fading over its few ticks. */
    private static void drawPeripheralGlimpse(GuiGraphicsExtractor g, int w, int h) {
        if (pgTicks <= 0) return;
        // Fades linearly with the remaining ticks: 130, 104, 78, 52, 26.
        float f = pgTicks / (float) PG_TOTAL;
        int alpha = (int) (130f * f);
        if (alpha <= 2) return;
        int figW = Math.max(6, (int) (w * 0.05f)),  figH = Math.max(40, (int) (h * 0.50f));
        int top = (int) (h * 0.32f);
        int x0 = pgSide == 0 ? 0 : w - figW;
        g.fill(x0, top, x0 + figW, top + figH, argb(alpha, 0x05030A));                       // body
        int headW = Math.max(4, (int) (figW * 0.7f));
        int hx = x0 + (figW - headW) / 2;
        g.fill(hx, top - headW, hx + headW, top, argb(alpha, 0x05030A)); // head
    }

    /** Light intrusion: a bright flash flickering between white and cold violet. */
    private static void drawLightBurst(GuiGraphicsExtractor g, int w, int h) {
        if (lightBurstTicks <= 0) return;
        // Alpha 150 on the first tick, about 21 less each tick; the colour alternates with tick
        // parity.
        float f = lightBurstTicks / (float) LIGHT_BURST_TOTAL;
        int a = (int) (150f * f);
        if (a <= 1) return;
        int rgb = (lightBurstTicks % 2 == 0) ? 0xFFFFFF : 0xC060FF; // flick between hard-white and cold violet
        g.fill(0, 0, w, h, argb(Math.min(170, a), rgb));
    }

    /** Forces a full-strength overflow that fades out over its ticks, with a sound cue. */
    public static void forceCriticalOverflow() {
        overflowTicks = OVERFLOW_TOTAL;
        cue(ModSounds.GLITCH_DIGITAL_MADNESS, 1f, 0.85f);
    }

    /** Plays a UI sound; failures are ignored. */
    private static void cue(SoundEvent ev, float pitch, float vol) {
        if (ev == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        try {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ev, pitch, vol));
        } catch (Throwable ignored) {
            /* never let an SFX failure break the overlay */
        }
    }

    /** Critical-state overflow: scattered vertical drips falling down the
     *  picture + a dark scanline veil. Builds progressively (smooth ramp once
     *  below the floor) as integrity drops, and forceCriticalOverflow pumps it
     *  to max regardless. */
    private static void drawCriticalOverflow(GuiGraphicsExtractor g, int w, int h) {
        float s = overflowStrength;
        // A forced overflow starts at full strength and fades linearly over 40 ticks, but never
        // below the integrity-driven strength.
        if (overflowTicks > 0) s = Math.max(s, overflowTicks / (float) OVERFLOW_TOTAL);
        if (s <= 0.02f) return;
        int la = (int) (40f * s);                     // dense static veil
        if (la > 2) for (int y = 0; y < h; y += 2) g.fill(0, y, w, y + 1, argb(la, 0x000000));
        // Drips count + length scale with overflowStrength so heavy overflow shows
        // MORE (and longer) slashes vs. early overflow — the levels stay distinguishable.
        int cols = (int) (8f + s * 70f);              // up to ~78 drips at critical overflow
        for (int i = 0; i < cols; i++) {
            int cw = 1 + RNG.nextInt(3);              // 1-3 wide
            int cx = RNG.nextInt(w), top = RNG.nextInt(h);
            int fall = (int) ((0.12f + 0.7f * s) * h * RNG.nextFloat()); // falls further as it overflows
            // h / 14 is integer division before scaling by s.
            int len = 3 + RNG.nextInt(2 + (int) ((h / 14) * s));         // heavier -> longer runs
            int y0 = Math.min(h, top + fall), y1 = Math.min(h, y0 + len);
            int a = (int) (70f + 150f * s);
            int rgb = (RNG.nextInt(7) == 0) ? 0xFF00C8 : (RNG.nextBoolean() ? 0x101014 : 0x000000);
            g.fill(cx, y0, Math.min(w, cx + cw), y1, argb(a, rgb));
            g.fill(cx, top, Math.min(w, cx + cw), Math.min(h, top + 2), argb((int) (50f * s), 0x000000)); // trickle anchor
        }
    }

    /** Sickly colour rot — the whole view drifting toward a murky tint as
     *  memories rot. Screen-wide, builds below the floor. */
    private static void drawColorRot(GuiGraphicsExtractor g, int w, int h) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.colorRot) return;
        float floor = (float) cfg.colorRotIntegrity;
        if (lastIntegrity >= floor) return;
        // Example: floor 40 and integrity 10 give p = 0.75, so the second blend at 0.5 and alpha
        // 55.
        float p = Math.max(0f, Math.min(1f, (floor - lastIntegrity) / Math.max(1f, floor)));
        int col = p < 0.5f ? blend(0x1E3A12, 0x2A2410, p / 0.5f) : blend(0x2A2410, 0x140A1E, (p - .5f) / .5f);
        int a = (int) (10f + 60f * p);
        g.fill(0, 0, w, h, argb(a, col));
    }

    // ---- per-flavor accent: colour the glitch channels ----------------------
    private static int chanA() { // bright channel — bars / slices / blocks
        switch (glitchFlavor) {
            case 1:  return 0x00FF66; // green
            case 2:  return 0xFF2200; // red-orange
            case 3:  return 0xFFE000; // yellow
            default: return 0x00FFF0; // cyan
        }
    }
    private static int chanB() { // ghost channel
        switch (glitchFlavor) {
            case 1:  return 0xFF00C8; // magenta
            case 2:  return 0x0044FF; // ultramarine
            case 3:  return 0x00B0FF; // cold cyan-blue
            default: return 0xFF00C8; // magenta ghost
        }
    }

    // All colours in this file are ARGB-packed ints (0xAARRGGBB). argb packs the
    // alpha with a straightforward single shift.
    private static int argb(int a, int rgb) {
        // Only the low 8 bits of a are kept, so 256 wraps to 0 and -1 to 255 instead of
        // saturating; callers clamp with Math.min where a could leave 0..255.
        return ((a & 0xFF) << 24) | (rgb & 0xFFFFFF);
    }

    /** A tiny faceless figure flickering at the edge of the screen (peripheral glimpse). */
    private static void drawGlimpse(GuiGraphicsExtractor g, int w, int h) {
        int bw = Math.max(8, w / 14);          // body width
        int bh = Math.max(40, (int) (h / 2.2f)); // body height
        int x = glimpseSide == 0 ? 0 : (w - bw);
        int top = h - bh - h / 12;             // stands on the lower third
        int body = argb(230, 0x040406); // near-black silhouette
        // head (narrower block on top) + body
        int headH = bh / 5, headW = bw * 3 / 5, headX = x + (bw - headW) / 2;
        g.fill(headX, top, headX + headW, top + headH, body); // head
        g.fill(x, top + headH, x + bw, top + bh, body);      // body
    }

    /** Flickering specks and streaks along both screen edges (stage 1+). */
    private static void drawEdgeFlicker(GuiGraphicsExtractor g, int w, int h) {
        float f = edgeFlicker;
        int margin = Math.max(6, w / 22);
        int a = (int) (28f + 90f * f);
        for (int i = 0; i < (int) (8f + 38f * f); i++) {      // 8 -> 46 specks over the ramp
            boolean left = RNG.nextBoolean();
            int x = left ? RNG.nextInt(margin) : (w - 1 - RNG.nextInt(margin));
            int y = RNG.nextInt(h);
            int s = 1 + RNG.nextInt(2);
            g.fill(x, y, Math.min(w, x + s), Math.min(h, y + s),
                    argb(a, RNG.nextBoolean() ? 0xFFFFFF : 0x00FFF0));
        }
        if (RNG.nextInt(3) == 0) {            // occasional long streak
            int by = RNG.nextInt(h);
            int bh = 1 + RNG.nextInt(2);
            boolean left = RNG.nextBoolean();
            int bx = left ? 0 : (w - margin * 3);
            g.fill(bx, by, Math.min(w, bx + margin * 3), Math.min(h, by + bh),
                    argb((int) (38f + 80f * f), 0xFF00C8));
        }
    }

    /** Scattered words drawn only while a glitch is high. */
    private static final String[] GLITCH_WORDS = {
            "0xDEADBEEF", "NULL", "0x00000F", "SEGFAULT", "??????", "0xC0FFEE",
            "OutOfMemory", "heap#", "void*", "0xBADF00D", "stack=", "ERR",
            "██▓▓", "▓▒░", "0xFFFFFFFF", "memory_", "leak()", "0x7F3A"
    };

    public static void renderOverlay(GuiGraphicsExtractor g) {
        if (!enabled) {
            return;
        }
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Every layer calls RNG.nextInt(w) or nextInt(h), which throws for a bound of 0, so a
        // zero-size GUI is skipped.
        if (w <= 0 || h <= 0) return;

        // ---- overlay handles the fake-minimize + release ----
        if (fakeMinTicks > 0) {
            // Fake minimize wins over release when both are active; each draws the normal stack
            // first so its own layer lands on top.
            drawNormalOverlay(g, w, h);
            drawFakeMinimize(g, w, h);
            return;
        }
        if (releaseTicks > 0) {         // overlay handles the endgame release
            drawNormalOverlay(g, w, h);
            drawRelease(g, w, h);
            return;
        }
        drawNormalOverlay(g, w, h);
    }

    /** The regular overlay stack: film look and horror events, then the glitch-surge layers. */
    private static void drawNormalOverlay(GuiGraphicsExtractor g, int w, int h) {
        // The glimpse is drawn first so the film layers tint and darken it like the rest of the
        // view.
        if (glimpseTicks > 0) drawGlimpse(g, w, h);
        if (edgeFlicker > 0.02f) drawEdgeFlicker(g, w, h);
        drawFilmOverlay(g, w, h);
        drawColorRot(g, w, h);
        drawSkyGlitch(g, w, h);
        drawShadowSweep(g, w, h);
        drawPeripheralGlimpse(g, w, h);
        drawLightBurst(g, w, h);
        drawCriticalOverflow(g, w, h);
        // fill-based aged film while the post-processor is requested but not running
        if (MemoryLeakPostProcessor.isRequested() && !MemoryLeakPostProcessor.isEnabled()) {
            drawAgedFilm(g, w, h);
        }
        // Drawn before the surge layers, so bars, blocks and words can cover the message.
        if (metaMsgTicks > 0 && metaMsg != null) drawMetaMessage(g, w, h);

        float in = intensity;
        // Below this the surge layers are skipped; the fixed layers above are already drawn.
        if (in <= 0.012f) return;

        // extra scanlines during stronger surges
        if (in > 0.35f) {
            int la = (int) (18f + 14f * in);
            for (int y = 0; y < h; y += 4) {
                g.fill(0, y, w, y + 1, argb(la, 0x000000));
            }
        }
        int cA = chanA();
        int cB = chanB();

        // horizontal tear bars with an offset ghost
        int bars = (int) (1f + in * 4f);
        for (int i = 0; i < bars; i++) {
            int by = RNG.nextInt(h);
            int bh = 1 + RNG.nextInt(2);
            int bx = RNG.nextInt(w);
            int bw = w / 5 + RNG.nextInt(Math.max(1, w / 3));
            int x2 = Math.min(w, bx + bw);
            int y2 = Math.min(h, by + bh);
            int a = (int) (30f + 55f * in);
            g.fill(bx, by, x2, y2, argb(a, cA));
            int off = 2 + RNG.nextInt(4);
            g.fill(Math.min(w, bx + off), by, Math.min(w, x2 + off), y2, argb(a, cB));
        }

        // flavor 2: vertical streaks with an offset ghost
        if (glitchFlavor == 2 && in > 0.3f) {
            int cols = (int) (1f + in * 3f);
            for (int i = 0; i < cols; i++) {
                int bx = RNG.nextInt(w);
                int bw = 1 + RNG.nextInt(2);
                int by = RNG.nextInt(Math.max(1, h / 2));
                int bh = h / 3 + RNG.nextInt(Math.max(1, h / 3));
                int x2 = Math.min(w, bx + bw);
                int y2 = Math.min(h, by + bh);
                int a = (int) (28f + 50f * in);
                g.fill(bx, by, x2, y2, argb(a, cB));
                int off = 2 + RNG.nextInt(4);
                g.fill(bx, Math.min(h, by + off), x2, Math.min(h, y2 + off), argb(a, cA));
            }
        }

        // shifted slices with a bright top edge
        if (in > 0.45f) {
            int slices = (int) (1f + in * 3f);
            for (int i = 0; i < slices; i++) {
                int sy = RNG.nextInt(h);
                // h / 36 is integer division before scaling; Math.max(1, ...) keeps the bound
                // positive when the product is 0.
                int sh = Math.max(2, h / 48) + RNG.nextInt(Math.max(1, (int) (h / 36 * in)));
                int shift = (RNG.nextBoolean() ? 1 : -1) * (4 + RNG.nextInt(2 + (int) (22f * in)));
                int sy2 = Math.min(h, sy + sh);
                int a = (int) (28f + 45f * in);
                // A positive shift fills shift..w and a negative one 0..w+shift, so the slice
                // stays on screen.
                g.fill(Math.max(0, shift), sy, Math.min(w, w + shift), sy2, argb(a, cA));
                g.fill(0, sy, w, sy + 1, argb((int) (45f + 55f * in), 0xFFFFFF));
            }
        }

        // noise specks
        int noise = (int) (in * 130f);
        for (int i = 0; i < noise; i++) {
            int nx = RNG.nextInt(w);
            int ny = RNG.nextInt(h);
            int s = 1 + RNG.nextInt(2);
            int a = (int) (45f + 110f * in);
            g.fill(nx, ny, Math.min(w, nx + s), Math.min(h, ny + s), argb(a, RNG.nextBoolean() ? 0xFFFFFF : 0x000000));
        }

        // grey wash for the monochrome drain
        if (monochromeAmount > 0.02f) {
            int a = (int) (75f * monochromeAmount);
            g.fill(0, 0, w, h, argb(a, 0x1C1C22));
        }

        // rare full-screen flash during strong surges
        if (in > 0.6f && RNG.nextInt(160) == 0) {
            int a = (int) (110f * in);
            g.fill(0, 0, w, h, argb(a, RNG.nextBoolean() ? 0xFFFFFF : 0x4A0000));
        }

        // rare thick black bar
        if (in > 0.74f && RNG.nextInt(45) == 0) {
            int by = RNG.nextInt(h);
            int bh = h / 8 + RNG.nextInt(Math.max(1, h / 6));
            g.fill(0, by, w, Math.min(h, by + bh), argb(205, 0x000000));
        }

        // corrupted blocks (many more for flavor 4) with an offset ghost
        int blocks = glitchFlavor == 4 ? (int) (in * 30f) : (int) (in * 12f);
        int[] pal = {cA, cB, 0xFFFFFF, 0x000000, 0x101014, 0xFF00C8};
        for (int i = 0; i < blocks; i++) {
            int bwd = 6 + RNG.nextInt(Math.max(2, (int) (40f * in)));
            int bht = 4 + RNG.nextInt(Math.max(2, (int) (16f * in)));
            int bx = RNG.nextInt(w);
            int by = RNG.nextInt(h);
            int a = (int) (60f + 130f * in);
            int col = pal[RNG.nextInt(pal.length)];
            g.fill(bx, by, Math.min(w, bx + bwd), Math.min(h, by + bht), argb(a, col));
            int o = 2 + RNG.nextInt(4);
            // The ghost uses half alpha and the other channel colour.
            g.fill(Math.min(w, bx + o), by, Math.min(w, bx + bwd + o), Math.min(h, by + bht),
                    argb(a / 2, col == cA ? cB : cA));
        }

        // scattered glitch words (more for flavor 3)
        if (in > 0.45f) {
            Font font = Minecraft.getInstance().font;
            if (font != null) {
                // Example: at intensity 0.5 flavor 3 draws 2 + 4 = 6 words, the others 2.
                int count = (glitchFlavor == 3 ? 2 : 0) + (int) (in * (glitchFlavor == 3 ? 9 : 4));
                for (int i = 0; i < count; i++) {
                    String tok = GLITCH_WORDS[RNG.nextInt(GLITCH_WORDS.length)];
                    int tx = RNG.nextInt(w);
                    int ty = RNG.nextInt(h);
                    int a = (int) (90f + 150f * in);
                    int rgb = RNG.nextInt(6) == 0 ? 0xFF3030 : (RNG.nextBoolean() ? cA : 0x60FF60);
                    g.text(font, tok, tx, ty, argb(a, rgb));
                }
            }
        }
    }

    /**
     * The fake window-minimize: a quick darkening, then black bars close in
     * from top and bottom, hold shut, a white flash, and the bars open again.
     * Tick-driven (steady).
     */
    private static void drawFakeMinimize(GuiGraphicsExtractor g, int w, int h) {
        // fakeMinTicks runs 26..1 while this draws, so elapsed is 0..25.
        int elapsed = FAKEMIN_TOTAL - fakeMinTicks;
        // phase: 0-4 dim, 5-8 bars close in, 9-14 fully shut, 15-17 flash, then the bars open
        float t = 0f;
        // Because of the early return below, the bars first appear at elapsed 5 already at t = 5/9
        // ≈ 0.56; they reopen from elapsed 15 and reach t = 1/11 ≈ 0.09 at 25.
        if (elapsed < 9) t = elapsed / 9f;
        else if (elapsed < 15) t = 1f;
        else t = Math.max(0f, 1f - (elapsed - 15) / 11f);

        // heavy darkening over everything (ramps in the first 5 ticks)
        if (elapsed < 5) {
            int dim = Math.min(180, (int) (elapsed / 5f * 180f));
            g.fill(0, 0, w, h, argb(dim, 0x000000));
            // During the dim phase nothing else of the minimize is drawn.
            return;
        }
        // black bars top & bottom
        int half = (int) (h / 2f * t);
        g.fill(0, 0, w, half, argb(255, 0x000000));          // top bar
        g.fill(0, h - half, w, h, argb(255, 0x000000));      // bottom bar

        // middle seam: a dark line with flickering colour fragments
        if (t > 0.05f) {
            int cy = h / 2;
            g.fill(0, cy - 1, w, cy + 1, argb(Math.min(255, (int) (80f + 160f * t)), 0x101014));
            if (RNG.nextFloat() < 0.6f) {
                for (int i = 0; i < 4; i++) {
                    int sx = RNG.nextInt(w);
                    int sw = 8 + RNG.nextInt(40);
                    int c = RNG.nextBoolean() ? 0xFF0040 : 0x00C0FF;
                    g.fill(sx, cy - 2, Math.min(sx + sw, w), cy + 2, argb(Math.min(200, RNG.nextInt(200)), c));
                }
            }
        }
        // the "snap" moment: a brief fading white flash
        if (elapsed > FAKEMIN_TOTAL - 11 && elapsed < FAKEMIN_TOTAL - 8) {
            // Only elapsed 16 and 17 pass the window, giving alpha 133 then 66.
            int flashA = Math.min(200, (int) ((FAKEMIN_TOTAL - 8 - elapsed) / 3f * 200f));
            g.fill(0, 0, w, h, argb(flashA, 0xFFFFFF));
        }
        // shake-ish throb while the bars move
        if (t > 0.2f && t < 0.9f) {
            // Written from the render path; the value lasts only until tick next assigns
            // screenShakeAmount.
            screenShakeAmount = Math.max(screenShakeAmount, 0.3f * RNG.nextFloat());
        }
    }

    public static boolean fakeMinimizeActive() {
        return fakeMinTicks > 0;
    }

    public static void triggerFakeMinimize() {
        fakeMinTicks = FAKEMIN_TOTAL;
    }

    public static boolean releaseActive() {
        return releaseTicks > 0;
    }

    /**
     * The release payoff: the screen fades to black, holds, cuts to hard
     * white, then fades out to a clear world.
     */
    private static void drawRelease(GuiGraphicsExtractor g, int w, int h) {
        // releaseTicks runs 160..1 while this draws, so elapsed is 0..159: 2 s fade, 2.5 s black,
        // 1 s white and 2.5 s fade-out at 20 ticks per second.
        int elapsed = RELEASE_TOTAL - releaseTicks;

        int alpha;
        int rgb;
        if (elapsed < 40) {             // fade to black
            // Example: elapsed 20 gives alpha 127.
            alpha = (int) (255f * (elapsed / 40f));
            rgb = 0x000000;
        } else if (elapsed < 90) {      // hold black
            alpha = 255;
            rgb = 0x000000;
        } else if (elapsed < 110) {     // the cut to white
            alpha = 255;
            rgb = 0xFFFFFF;
        } else {                        // fade the white back to a clear world
            // At elapsed 159, f is 0.02, so the last white frame still has alpha 5.
            float f = 1f - (elapsed - 110) / 50f;
            alpha = (int) (255f * Math.max(0f, f));
            rgb = 0xFFFFFF;
        }
        if (alpha <= 0) return;

        g.fill(0, 0, w, h, argb(Math.min(255, alpha), rgb));
    }
}
