package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.Random;

import net.minecraft.client.Minecraft;

/**
 * Window meta-effects: below 55% integrity the Minecraft window title is occasionally replaced with
 * system-error text, and restored shortly after.
 *
 * <p>At critical integrity (≤ 2%) while a player exists there is a tiny per-tick chance of a <b>fake crash</b>
 * screen, only when {@link MemoryLeakConfig#metaFakeCrashRealExit} is enabled. It fires at most once
 * (until {@code crashArmed} is set again). A separate, opt-in crash screen can fire on player death.
 */
public final class MetaHorrorClient {

    private MetaHorrorClient() {}

    private static final Random RNG = new Random();
    private static boolean corrupted = false;
    private static int cooldown = 600;
    private static boolean crashArmed = true; // may fire one fake crash
    private static boolean deathArmed = true; // may fire one death-crash; re-armed once the player is alive again
    private static int forcedTitleTicks = 0;  // forced corrupted title: hold it, then restore via updateTitle()

    private static final String[] GLITCH_TITLES = {
            "ERROR 0x00000F - WORLD CORRUPTED",
            "OutOfMemoryError: world heap space",
            "Minecraft (memory leak detected)",
            "restoring from backup...",
            "SIGNAL LOST",
            "it remembers you"
    };

    /** Called each client tick with the current global integrity. */
    public static void tick(Minecraft mc, float integrity) {
        // A forced corrupted title is active: count it down and then restore the real title, regardless of the
        // meta-effects toggle or integrity.
        if (forcedTitleTicks > 0) {
            if (--forcedTitleTicks <= 0) restore(mc);
            return; // hold this path; leave the other effects alone while forced
        }
        if (!MemoryLeakConfig.get().metaEffects) {
            restore(mc);
            return;
        }

        maybeFakeCrash(mc, integrity);
        maybeDeathCrash(mc, integrity);

        // The title glitch only runs below 55% integrity; at or above it the real title is kept.
        if (integrity >= 55) {
            restore(mc);
            cooldown = 600;
            return;
        }
        if (--cooldown > 0) return;

        if (!corrupted) {
            mc.getWindow().setTitle(GLITCH_TITLES[RNG.nextInt(GLITCH_TITLES.length)]);
            corrupted = true;
            cooldown = 60 + RNG.nextInt(140); // degraded title lasts ~3–10 s
        } else {
            restore(mc);
            cooldown = 1200 + RNG.nextInt(2400); // real title for ~1–3 min before it can strike again
        }
    }

    /** Fake crash: at critical integrity only, and only with the real-exit toggle on. Opens either the void
     *  crash screen (one in three) or the fake crash screen. */
    private static void maybeFakeCrash(Minecraft mc, float integrity) {
        if (!crashArmed) return;
        if (!MemoryLeakConfig.get().metaFakeCrashRealExit) return;
        if (mc.player == null) return;
        if (integrity > 2f) return;
        if (RNG.nextInt(9000) != 0) return; // rare

        crashArmed = false; // one scare
        if (RNG.nextInt(3) == 0) mc.setScreen(new VoidCrashScreen());
        else mc.setScreen(new FakeCrashScreen());
    }

    /**
     * Death crash: when the player dies with integrity at or below the configured threshold, with the configured
     * chance, a fake crash screen with a random death error type is shown; whether it exits for real is taken from
     * {@code metaCrashOnDeathRealExit}. Fires at most once per death; re-arms when the player is alive again.
     */
    private static void maybeDeathCrash(Minecraft mc, float integrity) {
        if (!MemoryLeakConfig.get().metaEffects) return;
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.metaCrashOnDeath) return; // a regular death must NOT crash unless the user opted in
        if (mc.player == null) return;

        boolean dead = !mc.player.isAlive() || mc.player.getHealth() <= 0f;
        if (!dead) {
            deathArmed = true;   // alive again → re-arm for the next death
            return;
        }
        if (!deathArmed) return; // one per death

        deathArmed = false;
        if (integrity > cfg.metaCrashOnDeathIntegrity) return;
        if (RNG.nextDouble() >= cfg.metaCrashOnDeathChance) return;

        mc.setScreen(new FakeCrashScreen(FakeCrashScreen.randomDeathErrorType(),
                cfg.metaCrashOnDeathRealExit));
    }

    /** Instantly display a glitched window title and hold it for FORCED_TITLE_TICKS, after which tick() restores
     *  the real title via updateTitle(). */
    private static final int FORCED_TITLE_TICKS = 120; // 6 s at 20 tps
    public static void forceCorruptTitle(Minecraft mc) {
        mc.getWindow().setTitle(GLITCH_TITLES[RNG.nextInt(GLITCH_TITLES.length)]);
        corrupted = true;
        forcedTitleTicks = FORCED_TITLE_TICKS;
    }

    private static void restore(Minecraft mc) {
        if (corrupted) {
            mc.updateTitle();
            corrupted = false;
        }
    }
}
