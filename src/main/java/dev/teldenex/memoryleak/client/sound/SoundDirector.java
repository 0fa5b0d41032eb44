/*
 * Called each tick with the current integrity to decide which horror sounds play. Each sound
 * family has its own countdown, which only decreases while integrity is below that family's
 * threshold, so families switch on at different levels. When a countdown runs out it is reset to a
 * random span, usually shorter at lower integrity, and one sound plays in-head, behind the player
 * or overhead through the play helpers. A jump of 15 or more integrity since the previous tick
 * plays a heartbeat and silences everything for 2400 ticks. The music branch also stops the game's
 * music and plays one detuned copy in its place.
 */
package dev.teldenex.memoryleak.client.sound;

import dev.teldenex.memoryleak.client.effect.VisualEffectManager;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Musics;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Random scary sounds driven by integrity: ambient noise, glitches,
 * illusions, footsteps, whispers, bow draws, environment events,
 * flybys, danger cues and distorted game music. Positional sounds are
 * placed around, behind or above the player.
 */
public final class SoundDirector {

    /**
     * One shared random source for cooldown lengths, sound picks and placement.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * All cooldowns start at 0, so the first tick under a family's threshold plays that family at
     * once (0 becomes -1).
     */
    private static int ambientCooldown = 0;
    private static int glitchCooldown  = 0;
    private static int illusionCooldown = 0;
    private static int stepCooldown   = 0;
    private static int whisperCooldown = 0;
    private static int bowCooldown    = 0;
    private static int musicGlitchCooldown = 0;
    private static int envCooldown = 0;
    private static int dangerCooldown = 0;
    private static int flybyCooldown = 0;
    /**
     * Starts at 100, so a first call cannot count as a 15-point recovery unless integrity is at
     * least 115.
     */
    private static float prevIntegrity = 100f;
    /** The detuned music copy playing now; stopped before the next one. */
    private static SoundInstance detunedMusic;
    /** Ticks of complete silence after a massive integrity recovery. */
    private static int silenceTicks = 0;

    /**
     * List.of rejects null elements, so every sound listed in these lists must be non-null when
     * this class initializes.
     */
    private static final List<SoundEvent> AMBIENT = List.of(
        ModSounds.AMBIENT_TAPE_HISS, ModSounds.AMBIENT_FINGER_DRAG,
        ModSounds.AMBIENT_DISTANT_BELLS, ModSounds.AMBIENT_PHANTOM_RAIN,
        ModSounds.AMBIENT_DRONE, ModSounds.AMBIENT_CREAK
    );

    /** Glitch and static sounds. */
    private static final List<SoundEvent> GLITCH = List.of(
        ModSounds.GLITCH_HDD, ModSounds.GLITCH_STATIC,
        ModSounds.GLITCH_CRACKLE, ModSounds.GLITCH_DIGITAL_GLITCHES,
        ModSounds.GLITCH_DIGITAL_MADNESS, ModSounds.GLITCH_SYSTEM_SWEEP,
        ModSounds.RADIO_STATIC, ModSounds.GLITCH_SHORT_CIRCUIT,
        ModSounds.GLITCH_SURGE, ModSounds.GLITCH_SCREEN,
        ModSounds.GLITCH_TRANSITION
    );

    private static final List<SoundEvent> ILLUSION = List.of(
        ModSounds.ILLUSION_CREEPER, ModSounds.ILLUSION_FALL, ModSounds.ILLUSION_LAUGH
    );

    /** Distorted whispers, breaths and taps. */
    private static final List<SoundEvent> WHISPERS = List.of(
        ModSounds.DISTORTED_WHISPER, ModSounds.DISTORTED_BREATH, ModSounds.DISTORTED_TAP
    );

    /** Environment events played behind the player. */
    private static final List<SoundEvent> ENVIRONMENT = List.of(
        ModSounds.ENV_WIND, ModSounds.ENV_TRAIN, ModSounds.ENV_THUNDER,
        ModSounds.ENV_DOOR_OPEN, ModSounds.ENV_DOOR_SLAM, ModSounds.ENV_GAS_LEAK,
        ModSounds.ENV_BRIDGE_STEPS, ModSounds.ENV_GEIGER
    );

    private static final List<SoundEvent> DANGER = List.of(
        ModSounds.DANGER_SIREN, ModSounds.DANGER_WARNING,
        ModSounds.DANGER_SIGNAL, ModSounds.DANGER_NUCLEAR
    );

    private SoundDirector() {}

    public static void tick(Minecraft mc, float integrity) {
        if (mc.player == null) return;

        // big recovery ⇒ a heartbeat, then a stretch of silence.
        // Checked before any other branch.
        if (integrity - prevIntegrity >= 15f) {
            // 2400 ticks is two minutes at 20 ticks per second; another large jump restarts the
            // full span.
            silenceTicks = 2400;
            try { mc.getSoundManager().play(SimpleSoundInstance.forUI(
                ModSounds.RITUAL_HEARTBEAT, 0.7f, 1.0f)); }
            catch (Throwable ignored) {}
        }
        // Updated even during silence, so only a fresh jump restarts the silence.
        prevIntegrity = integrity;
        // While silent no cooldown counts down, so every family resumes from where it stopped.
        if (silenceTicks > 0) { silenceTicks--; return; }

        if (integrity < 78f && --ambientCooldown <= 0) {
            // Spacing grows with integrity: at 50, base is 2550 and the next ambient sound comes
            // in 2550 to 5099 ticks.
            int base = (int) (300 + integrity * 45);
            ambientCooldown = base + RANDOM.nextInt(base);
            playLocal(mc, AMBIENT.get(RANDOM.nextInt(AMBIENT.size())), integrity, 0.22f);
        }

        if (integrity < 60f && --glitchCooldown <= 0) {
            float frac = Math.min(1f, (60f - integrity) / 60f);
            // At integrity 30, frac is 0.5 and the span is 520 - 130 plus 0 to 619, that is 390 to
            // 1009 ticks.
            glitchCooldown = 520 + RANDOM.nextInt(620) - (int) (260 * frac);
            if (glitchCooldown < 240) glitchCooldown = 240;
            playLocal(mc, GLITCH.get(RANDOM.nextInt(GLITCH.size())), integrity, 0.7f);
        }

        if (integrity < 15f && --illusionCooldown <= 0) {
            illusionCooldown = 9000 + RANDOM.nextInt(9000);
            // Illusions land 5 to 10 blocks behind the player and also trigger a visual effect.
            playBehind(mc, ILLUSION.get(RANDOM.nextInt(ILLUSION.size())), integrity, 5, 10, 0.7f);
            // a scary sound ⇒ the screen DOES something (never sound-only)
            VisualEffectManager.accompanyScarySound(0.6f);
        }

        // wandering footsteps / thuds / spawn thunks behind the player
        if (integrity < 45f && --stepCooldown <= 0) {
            stepCooldown = 700 + RANDOM.nextInt(900);
            // A roll of 0 to 6 gives a step (70%), 7 or 8 a thud (20%), and 9 an appear sound
            // (10%).
            int roll = RANDOM.nextInt(10);
            SoundEvent step = roll < 7 ? ModSounds.GHOST_STEP
                           : roll < 9 ? ModSounds.GHOST_THUD : ModSounds.GHOST_APPEAR;
            playBehind(mc, step, integrity, 2.5, 6, 0.5f);
        }

        if (integrity < 25f && --whisperCooldown <= 0) {
            whisperCooldown = 1600 + RANDOM.nextInt(2400);
            playBehind(mc, WHISPERS.get(RANDOM.nextInt(WHISPERS.size())), integrity, 1.5, 3.5, 0.6f);
        }

        if (integrity < 35f && --bowCooldown <= 0) {
            bowCooldown = 1400 + RANDOM.nextInt(2600);
            playBehind(mc, ModSounds.ILLUSION_BOW_DRAW, integrity, 3, 7, 0.8f);
        }

        // assorted mid-tier environment noise
        if (integrity < 75f && --envCooldown <= 0) {
            float f = Math.min(1f, (75f - integrity) / 75f);
            // At integrity 0, f is 1 and the span is 200 to 1099 ticks; at 75 it is 600 to 1499.
            envCooldown = 600 + RANDOM.nextInt(900) - (int)(400 * f);
            if (envCooldown < 200) envCooldown = 200;
            playBehind(mc, ENVIRONMENT.get(RANDOM.nextInt(ENVIRONMENT.size())), integrity, 6, 16, 0.8f);
        }

        // passing flybys, placed overhead rather than behind
        if (integrity < 50f && --flybyCooldown <= 0) {
            flybyCooldown = 4000 + RANDOM.nextInt(6000);
            playOverhead(mc, ModSounds.AMBIENT_FLYBY, integrity, 0.7f);
        }

        // danger cues below 20%
        if (integrity < 20f && --dangerCooldown <= 0) {
            float f = Math.min(1f, (20f - integrity) / 20f);
            // At integrity 0 the span is 2400 - 1600 plus 0 to 3599, that is 800 to 4399 ticks.
            dangerCooldown = 2400 + RANDOM.nextInt(3600) - (int)(1600 * f);
            if (dangerCooldown < 600) dangerCooldown = 600;
            playBehind(mc, DANGER.get(RANDOM.nextInt(DANGER.size())), integrity, 8, 20, 0.9f);
            VisualEffectManager.accompanyScarySound(0.85f);
        }

        // below 90% the game music is cut and replayed at a lowered,
        // wobbling pitch; lower integrity means more often and deeper.
        if (integrity < 90f && --musicGlitchCooldown <= 0) {
            float sev = (90f - integrity) / 90f;          // 0 at 90% → 1 at 0%
            // At integrity 45, sev is 0.5, giving 170 to 669 ticks.
            musicGlitchCooldown = 300 + RANDOM.nextInt(500) - (int)(260 * sev);
            // Near integrity 0 the formula can drop to 40, so the 120-tick floor applies there.
            if (musicGlitchCooldown < 120) musicGlitchCooldown = 120;
            mc.getMusicManager().stopPlaying();
            // Pitch centers on 0.85 at 90% and 0.35 at 0%, jittered by up to ±0.125 and never
            // below 0.25.
            float pitch = Math.max(0.25f, 0.85f - 0.5f * sev + (RANDOM.nextFloat() - 0.5f) * 0.25f);
            try {
                // Only one detuned copy is tracked; stopping the previous one first keeps copies
                // from stacking.
                if (detunedMusic != null) mc.getSoundManager().stop(detunedMusic);
                detunedMusic = SimpleSoundInstance.forUI(Musics.GAME.sound().value(), pitch,
                    0.25f * mc.options.getSoundSourceVolume(SoundSource.MUSIC)); // still under the music slider
                mc.getSoundManager().play(detunedMusic);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Plays a positional sound BEHIND the player, at a random distance
     * between minDist and maxDist.
     */
    private static void playBehind(Minecraft mc, SoundEvent event, float integrity,
                                   double minDist, double maxDist, float volume) {
        // With the game's facing convention (x = -sin, z = cos), angle yaw is straight ahead, so
        // yaw + pi with up to ±60 degrees of spread lands behind the player.
        float yaw = (float) Math.toRadians(mc.player.getYRot());
        // Angle: directly behind ± 60°.
        double spread = Math.toRadians((RANDOM.nextDouble() - 0.5) * 120.0);
        double a = yaw + Math.PI + spread;
        double dist = minDist + RANDOM.nextDouble() * (maxDist - minDist);
        double x = mc.player.getX() - Math.sin(a) * dist;
        // Height varies by up to ±0.75 blocks around the player's feet.
        double y = mc.player.getY() + (RANDOM.nextDouble() - 0.5) * 1.5;
        double z = mc.player.getZ() + Math.cos(a) * dist;
        mc.getSoundManager().play(new SimpleSoundInstance(
            event, SoundSource.AMBIENT, volume, pitchFor(integrity), mc.player.getRandom(), x, y, z));
    }

    /** WIDE positional placement (overhead/flyby), not behind-only */
    private static void playOverhead(Minecraft mc, SoundEvent event,
                                     float integrity, float volume) {
        // Any direction, 4 to 12 blocks out horizontally and 6 to 14 blocks above the player.
        double a = RANDOM.nextDouble() * Math.PI * 2;
        double dist = 4 + RANDOM.nextDouble() * 8;
        double x = mc.player.getX() + Math.cos(a) * dist;
        double y = mc.player.getY() + 6 + RANDOM.nextDouble() * 8;
        double z = mc.player.getZ() + Math.sin(a) * dist;
        mc.getSoundManager().play(new SimpleSoundInstance(
            event, SoundSource.AMBIENT, volume, pitchFor(integrity), mc.player.getRandom(), x, y, z));
    }

    /** Non-positional (in-head) */
    private static void playLocal(Minecraft mc, SoundEvent event, float integrity, float baseVolume) {
        float pitch = pitchFor(integrity);
        // Only in-head sounds are scaled by volumeFor; the positional helpers use the volume
        // passed in.
        float volume = baseVolume * volumeFor(integrity);
        mc.getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, volume));
    }

    /** Positional — quiet, just around him. */
    private static void playPositional(Minecraft mc, SoundEvent event, float integrity) {
        // Random direction 1.5 to 4.5 blocks away, within half a block of foot height, at a fixed
        // volume of 0.6.
        double a = RANDOM.nextDouble() * Math.PI * 2;
        double dist = 1.5 + RANDOM.nextDouble() * 3.0;
        double x = mc.player.getX() + Math.cos(a) * dist;
        double y = mc.player.getY() + (RANDOM.nextDouble() - 0.5);
        double z = mc.player.getZ() + Math.sin(a) * dist;
        mc.getSoundManager().play(new SimpleSoundInstance(
            event, SoundSource.AMBIENT, 0.6f, pitchFor(integrity), mc.player.getRandom(), x, y, z));
    }

    /** Below 15% the pitch is randomly detuned (0.9–1.1). */
    private static float pitchFor(float integrity) {
        if (integrity >= 15f) return 1.0f;
        // 0.9 + random up to 0.2  (detune up to ±10%)
        return 0.9f + RANDOM.nextFloat() * 0.2f;
    }

    /** Below 50% the effects get quieter. */
    private static float volumeFor(float integrity) {
        if (integrity >= 50f) return 1.0f;
        // Example: at integrity 25 the factor is 0.7 + 0.5 * 0.3 = 0.85.
        return 0.7f + (integrity / 50f) * 0.3f; // 0.7..1.0
    }
}
