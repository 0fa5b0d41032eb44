package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.Random;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Background ambience: once integrity is at or below
 * {@code deepAmbienceCeiling}, a quiet sound from the mod's pool plays
 * now and then somewhere around players.
 *
 * Slow and rare so it seeds mood without clutter. Nothing here is
 * persisted.
 */
public final class DeepAmbience {

	private static final Random RNG = new Random();

	// Ticks until the next beat.
	private static int cooldown = 300;

	private DeepAmbience() {
	}

	/** The sounds this layer picks from. */
	private static SoundEvent[] pool() {
		// Builds a new array on every call.
		return new SoundEvent[] {
				ModSounds.AMBIENT_DRONE, ModSounds.AMBIENT_DISTANT_BELLS,
				ModSounds.AMBIENT_TAPE_HISS, ModSounds.AMBIENT_PHANTOM_RAIN,
				ModSounds.ENV_WIND, ModSounds.ENV_GEIGER,
				ModSounds.ENV_THUNDER, ModSounds.RADIO_STATIC,
				ModSounds.DANGER_SIGNAL,
				ModSounds.DISTORTED_BREATH, ModSounds.DISTORTED_WHISPER,
				ModSounds.GLITCH_HDD, ModSounds.GLITCH_CRACKLE
		};
	}

	/** Per-tick driver: every beat, each player has a chance to hear one
	 *  quiet sound nearby. */
	public static void tick(MinecraftServer server, double integrity) {
		MemoryLeakConfig cfg = MemoryLeakConfig.get();
		if (!cfg.deepAmbience) return;
		if (integrity > cfg.deepAmbienceCeiling) return;
		// Muting and the gates above freeze the countdown rather than resetting it.
		if (Silence.muted()) return;

		// When the governor refuses, cooldown is already at or below zero, so every later tick
		// asks again.
		if (--cooldown > 0) return;
		// Ask the shared event governor for a slot.
		if (!EventGovernor.allow(1, 2)) return;
		// The lower integrity falls below the ceiling, the shorter the wait.
		double span = Math.max(1.0, cfg.deepAmbienceCeiling);
		float frac = (float) Math.min(1.0, Math.max(0.0, (cfg.deepAmbienceCeiling - integrity) / span));
		// 60-90 s at the ceiling, down to 35-65 s, never under 35 s.
		cooldown = 1200 + RNG.nextInt(600) - (int) (500f * frac);
		if (cooldown < 700) cooldown = 700;

		SoundEvent[] pool = pool();
		for (ServerLevel level : server.getAllLevels()) {
			for (ServerPlayer player : level.players()) {
				if (player.isSpectator()) continue;
				// Each player independently has a 1-in-3 chance per beat.
				if (RNG.nextInt(3) != 0) continue; // not every beat lands
				try {
					double ang = RNG.nextDouble() * Math.PI * 2;
					double dist = 6.0 + RNG.nextDouble() * 14.0;
					double x = player.getX() + Math.cos(ang) * dist;
					double z = player.getZ() + Math.sin(ang) * dist;
					// The vertical offset runs from -1.8 to +4.2, so sounds lean above the player.
					// Distance is 6-20 blocks.
					double y = player.getY() + (RNG.nextDouble() - 0.3) * 6.0;
					SoundEvent s = pool[RNG.nextInt(pool.length)];
					// Volume ranges 0.35-0.75 and pitch 0.7-1.2.
					float vol = 0.35f + RNG.nextFloat() * 0.4f;
					float pitch = 0.7f + RNG.nextFloat() * 0.5f;
					// No source player: everyone nearby hears it.
					level.playSound(null, x, y, z, s, SoundSource.AMBIENT, vol, pitch);
				} catch (Throwable ignored) {
				}
			}
		}
	}

	/**
	 * Forced beat: one quiet sound near a player, with no config,
	 * integrity or cooldown gate.
	 */
	public static void force(ServerLevel level, ServerPlayer player) {
		try {
			SoundEvent[] pool = pool();
			double ang = RNG.nextDouble() * Math.PI * 2;
			double dist = 6.0 + RNG.nextDouble() * 14.0;
			double x = player.getX() + Math.cos(ang) * dist;
			double z = player.getZ() + Math.sin(ang) * dist;
			double y = player.getY() + (RNG.nextDouble() - 0.3) * 6.0;
			SoundEvent s = pool[RNG.nextInt(pool.length)];
			level.playSound(null, x, y, z, s, SoundSource.AMBIENT,
					0.6f, 0.7f + RNG.nextFloat() * 0.5f);
		} catch (Throwable ignored) {
		}
	}
}
