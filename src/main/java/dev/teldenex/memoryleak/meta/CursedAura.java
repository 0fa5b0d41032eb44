package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.List;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/**
 * Cursed aura around creatures: once integrity drops to the configured
 * threshold, mobs near each player occasionally give off soul, ash or
 * sculk particles.
 */
public final class CursedAura {
	private static final Random RNG = new Random();
	private static int cooldown = 0;

	private CursedAura() {
	}

	public static void tick(MinecraftServer server, double integrity) {
		MemoryLeakConfig cfg = MemoryLeakConfig.get();
		if (!cfg.cursedAura) return;
		if (integrity > cfg.cursedAuraIntegrity) return;

		if (--cooldown > 0) return;
		cooldown = 6 + RNG.nextInt(8); // every 0.3-0.65 s

		// Particle budget: at most 6 emitting mobs per player per beat.
		for (ServerLevel level : server.getAllLevels()) {
			for (ServerPlayer player : level.players()) {
				if (player.isSpectator()) continue;
				try {
					AABB box = player.getBoundingBox().inflate(22.0);
					List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box);
					int emitted = 0;
					for (Mob m : mobs) {
						if (emitted >= 6) break;
						if (RNG.nextInt(4) != 0) continue; // each mob has a 1 in 4 chance
						emitted++;
						double x = m.getX();
						double y = m.getY() + m.getBbHeight() * (0.6 + RNG.nextDouble() * 0.5);
						double z = m.getZ();
						double sx = m.getBbWidth() * 0.4;
						switch (RNG.nextInt(3)) {
							case 0 -> level.sendParticles(ParticleTypes.SOUL,
									x, y, z, 2, sx, 0.15, sx, 0.005);
							case 1 -> level.sendParticles(ParticleTypes.ASH,
									x, y, z, 4, sx, 0.2, sx, 0.01);
							default -> level.sendParticles(ParticleTypes.SCULK_CHARGE_POP,
									x, y, z, 1, sx, 0.1, sx, 0.0);
						}
					}
				} catch (Throwable ignored) {
					// fail-safe
				}
			}
		}
	}

	/**
	 * Forced aura around one player's nearby mobs, ignoring config and
	 * integrity. Returns how many mobs got particles (at most 12); zero
	 * means no mob was near.
	 */
	public static int force(ServerLevel level, ServerPlayer player) {
		int emitted = 0;
		try {
			AABB box = player.getBoundingBox().inflate(22.0);
			List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box);
			for (Mob m : mobs) {
				if (emitted >= 12) break;
				double x = m.getX();
				double y = m.getY() + m.getBbHeight() * (0.6 + RNG.nextDouble() * 0.5);
				double z = m.getZ();
				double sx = m.getBbWidth() * 0.4;
				level.sendParticles(ParticleTypes.SOUL,
						x, y, z, 6, sx, 0.2, sx, 0.01);
				level.sendParticles(ParticleTypes.SCULK_CHARGE_POP,
						x, y, z, 3, sx, 0.15, sx, 0.0);
				emitted++;
			}
			return emitted;
		} catch (Throwable ignored) {
			return emitted;
		}
	}
}
