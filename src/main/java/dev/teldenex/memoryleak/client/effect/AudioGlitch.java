package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.sounds.SoundSource;

/**
 * Occasional short total audio cuts (sound silences) at or below an integrity threshold.
 *
 * We temporarily set SoundSource.MASTER volume to 0 for a few ticks, then restore it.
 * If anything fails, state is simply cleared/undone (must never throw).
 */
public final class AudioGlitch {
    private AudioGlitch() {}

    private static final Random RNG = new Random();

    private static int silenceTicks = 0;
    /**
     * -1.0 marks "nothing saved"; real volumes are never negative.
     */
    private static double prevMaster = -1.0;
    private static int cooldown = 1200;

    public static void tick(Minecraft mc, float integrity) {
        if (mc == null) return;

        // Always drive/clear the silence state first.
        if (silenceTicks > 0) {
            if (--silenceTicks <= 0) {
                resume(mc);
            }
            // No new event can start while a silence is running.
            return;
        }

        // Only start events while effect enabled and at or below the integrity threshold.
        final MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.audioCut) return;
        if (integrity > cfg.audioCutIntegrity) {
            // Rising above the threshold re-arms the full 1200-tick (60 s) delay before the first
            // cut.
            cooldown = 1200;
            return;
        }

        // Poor-man randomness: countdown + random picks.
        if (--cooldown > 0) return;
        // Next window in 45-135s; each elapsed window has a 1/4 chance to cut.
        cooldown = 900 + RNG.nextInt(1800);
        if (RNG.nextInt(4) != 0) return;

        // 8 + 0..33 gives 8-41 ticks.
        cut(mc, 8 + RNG.nextInt(34)); // ~0.4s - 2.1s
    }

    private static void cut(Minecraft mc, int ticks) {
        try {
            OptionInstance<Double> opt = mc.options.getSoundSourceOptionInstance(SoundSource.MASTER);
            if (opt == null) return;
            // Capture only when nothing is saved, so a forced cut during an active silence keeps
            // the real volume instead of saving 0.0.
            if (prevMaster < 0.0) {
                prevMaster = opt.get();
            }
            opt.set(0.0);
            // At least one tick, so tick() always reaches resume().
            silenceTicks = Math.max(1, ticks);
        } catch (Throwable ignored) {
            // Undefined state: ensure no permanent mute ever remains.
            silenceTicks = 0;
            prevMaster = -1.0;
        }
    }

    private static void resume(Minecraft mc) {
        silenceTicks = 0;
        if (prevMaster < 0.0) return;
        try {
            OptionInstance<Double> opt = mc.options.getSoundSourceOptionInstance(SoundSource.MASTER);
            if (opt != null) {
                opt.set(prevMaster);
            }
        } catch (Throwable ignored) {
            // If restore fails, clearing prevMaster still stops future forced-silence deltas.
        } finally {
            // Cleared even if restoring threw, so a later cut saves a fresh volume.
            prevMaster = -1.0;
        }
    }

    /** Safety net: never leave MASTER at 0. */
    public static void restore(Minecraft mc) {
        if (mc == null) {
            prevMaster = -1.0;
            silenceTicks = 0;
            return;
        }
        resume(mc);
    }

    /**
     * Force an immediate hard silence cut on the MASTER channel.
     * Duration is fixed and restored afterwards.
     */
    public static void forceCut(Minecraft mc) {
        // ~1.5 seconds of hard silence.
        cut(mc, 30);
    }
}
