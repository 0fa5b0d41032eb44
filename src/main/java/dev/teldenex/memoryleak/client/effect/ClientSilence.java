/*
 * Counts down a silence window one tick per call, stopping every playing sound on each call while
 * the count stays positive.
 */
package dev.teldenex.memoryleak.client.effect;

import net.minecraft.client.Minecraft;

public final class ClientSilence {
    private ClientSilence() {
    }

    private static int ticks = 0;

    public static void start(int durationTicks) {
        // Clamped to at least 20 ticks, so start(5) still silences for 20.
        ticks = Math.max(20, durationTicks);
    }

    public static boolean active() {
        return ticks > 0;
    }

    public static void tick(Minecraft mc) {
        if (ticks <= 0) return;
        ticks--;
        if (mc == null) return;
        try {
            // Stop all currently playing sounds and attempt to keep silent.
            mc.getSoundManager().stop();
        } catch (Throwable ignored) {
        }
    }
}
