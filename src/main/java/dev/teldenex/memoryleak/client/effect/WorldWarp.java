package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.Random;

import net.minecraft.client.Minecraft;

/**
 * Subtle FOV/render-distance oscillation as WorldIntegrity falls.
 *
 * <p>Below the threshold the player's options are nudged slightly:
 * a few FOV units, render distance dips by 1, gamma softens. This is
 * reversible - we capture the original settings and restore them as soon as
 * the integrity recovers or the toggle is turned off.</p>
 */
public final class WorldWarp {

    /** Random source used to schedule the FOV pulse cycle. */
    private static final Random RNG = new Random();

    /** Whether the original options have been captured. */
    private static boolean captured = false;

    /** Original options captured before we touched anything. */
    private static int origFov = 70;
    private static int origRender = 12;
    private static double origGamma = 1.0;

    /** Phase scheduling: false = restored, true = warping. */
    private static boolean warping = false;

    /** Ticks until the next phase flip. */
    private static int phaseTicks = 200;

    private WorldWarp() {
    }

    /**
     * Called every client tick. {@code integrity} is the client's current
     * WorldIntegrity value.
     */
    public static void tick(Minecraft mc, float integrity) {
        // Disabling the toggle undoes an active warp right away, not at the next phase flip.
        if (!MemoryLeakConfig.get().worldWarp) {
            restore(mc);
            return;
        }

        if (mc.options == null) return;

        // Originals are captured only while unwarped, so warped values are never saved as the
        // player's own settings.
        if (!warping) {
            try {
                origFov = mc.options.fov().get();
                origRender = mc.options.renderDistance().get();
                origGamma = mc.options.gamma().get();
                captured = true;
            } catch (Throwable t) {
                // If the options can't be read, skip this tick and leave the last captured values
                // in place.
                return;
            }
        }

        float warpAt = (float) MemoryLeakConfig.get().worldWarpIntegrity;
        if (integrity >= warpAt) {
            restore(mc);

            // While integrity stays above the threshold the countdown keeps being reset. The first
            // warp therefore comes 2400-4799 ticks after integrity drops below it.
            phaseTicks = 2400 + RNG.nextInt(2400);
            return;
        }

        if (--phaseTicks > 0) return;

        warping = !warping;

        try {
            if (warping) {
                // f is how far below the threshold integrity sits, from 0 to 1. Example: warpAt
                // 0.5 and integrity 0.25 give f = 0.5, so FOV goes up by 4 + 5 = 9 and gamma down
                // by 0.15.
                float f = Math.max(0f, Math.min(1f, (warpAt - integrity) / warpAt));
                int newFov = Math.max(30, Math.min(110, origFov + 4 + (int) (10f * f)));
                mc.options.fov().set(newFov);
                if (MemoryLeakConfig.get().warpRenderDistance) {
                    // (int) f is 0 unless f reaches 1, so render distance drops by 1, or by 2 at f
                    // = 1. It never goes below 2.
                    int newRender = Math.max(2, origRender - 1 - (int) f);
                    mc.options.renderDistance().set(newRender);
                }

                double newGamma = Math.max(0.0, origGamma - 0.3 * f);
                mc.options.gamma().set(newGamma);

                // A warp lasts 60-139 ticks. The rest after it lasts 2400-5999 ticks.
                phaseTicks = 60 + RNG.nextInt(80);
            } else {
                restoreValues(mc);
                phaseTicks = 2400 + RNG.nextInt(3600);
            }
        } catch (Throwable ignored) { }
    }

    private static void restoreValues(Minecraft mc) {
        if (!captured || mc.options == null) return;
        try {
            mc.options.fov().set(origFov);
            mc.options.renderDistance().set(origRender);
            mc.options.gamma().set(origGamma);
        } catch (Throwable ignored) { }
    }

    /** Called when integrity recovers above threshold or the feature is disabled. */
    public static void restore(Minecraft mc) {
        // Acts only while warping, so settings the player changes while unwarped are never
        // overwritten.
        if (warping) {
            restoreValues(mc);
            warping = false;
        }
    }
}
