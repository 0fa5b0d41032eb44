package dev.teldenex.memoryleak.client.sound;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.sounds.SoundSource;

/**
 * Locks the in-game music volume (Music slider) inside
 * [musicVolumeMin..musicVolumeMax]. On the first locked tick the slider
 * is set to musicVolumeDefault; afterwards, if it is outside the range,
 * it snaps back to the nearest bound.
 */
public final class MusicLock {

    private static boolean initialized = false;

    private MusicLock() {}

    public static void tick(Minecraft mc) {
        if (mc == null) return;
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.lockMusicVolume) { initialized = false; return; }
        try {
            OptionInstance<Double> opt = mc.options.getSoundSourceOptionInstance(SoundSource.MUSIC);
            if (opt == null) return;
            double min = clamp01(cfg.musicVolumeMin);
            double max = clamp01(cfg.musicVolumeMax);
            if (max < min) max = min;
            double def = Math.max(min, Math.min(max, clamp01(cfg.musicVolumeDefault)));
            if (!initialized) {
                initialized = true;
                opt.set(def);
                return;
            }
            double cur = opt.get();
            if (cur < min) { opt.set(min); }
            else if (cur > max) { opt.set(max); }
        } catch (Throwable ignored) {}
    }

    private static double clamp01(double v) {
        if (v < 0) return 0;
        if (v > 1) return 1;
        return v;
    }
}
