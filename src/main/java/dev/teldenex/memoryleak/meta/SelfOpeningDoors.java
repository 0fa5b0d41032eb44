/*
 * Opens nearby closed doors without any player action. tick runs repeatedly while the feature is
 * enabled and integrity is at or below its configured threshold; force runs on demand. For each
 * player, tick counts down a cooldown kept in a static map, rolls a chance and then scans a box
 * around the player. force applies the same door test without the cooldown or the roll, and
 * reports whether it opened a door.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Doors open on their own near players once world integrity has dropped to the configured threshold.
 * Opens one closed door within ~7 blocks of a player at a randomized per-player cadence.
 */
public final class SelfOpeningDoors {

	private SelfOpeningDoors() {
	}

	/**
	 * Per-player count of tick calls left before the next attempt. A missing player reads as 0, so
	 * their first eligible call makes an attempt.
	 */
	private static final Map<UUID, Integer> CD = new HashMap<>();

	public static void tick(MinecraftServer server, double integrity) {
		MemoryLeakConfig cfg = MemoryLeakConfig.get();
		if (!cfg.selfOpeningDoors) return;
		if (integrity > cfg.selfOpeningDoorsIntegrity) return;
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (!(player.level() instanceof ServerLevel level)) continue;
			UUID id = player.getUUID();
			int cd = CD.getOrDefault(id, 0);
			if (cd > 0) {
				CD.put(id, cd - 1);
				continue;
			}
			// The cooldown is reset to 500–1199 calls before the roll, so a failed roll or finding
			// no door still waits the full delay.
			CD.put(id, 500 + level.getRandom().nextInt(700));
			// Even when the cooldown has run out, only open a door one time in three.
			if (level.getRandom().nextInt(3) != 0) continue;
			BlockPos origin = player.blockPosition();
			final int radius = 7;
			BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
			boolean opened = false;
			// The box is 15×7×15, or 1575 positions. The !opened guards stop all three loops after
			// the first door opens.
			for (int dx = -radius; dx <= radius && !opened; dx++)
				for (int dy = -3; dy <= 3 && !opened; dy++)
					for (int dz = -radius; dz <= radius && !opened; dz++) {
						m.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
						BlockState st = level.getBlockState(m);
						if (st.getBlock() instanceof DoorBlock door) {
							// Only the lower half passes, so each two-block door is handled once.
							if (st.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
								&& st.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER)
								continue;
							if (!st.hasProperty(BlockStateProperties.OPEN)
								|| st.getValue(BlockStateProperties.OPEN)) continue;
							try {
								// A failure is swallowed and opened stays false, so the scan moves
								// on to the next door.
								door.setOpen(null, level, st, m.immutable(), true);
								opened = true;
							} catch (Throwable ignored) {
							}
						}
					}
		}
	}

	/**
	 * Opens the first closed door found within 8 blocks of the player right now, ignoring the cooldown.
	 */
	public static boolean force(ServerLevel level, ServerPlayer player) {
		BlockPos origin = player.blockPosition();
		final int radius = 8;
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		// A radius of 8 scans 17×7×17, or 2023 positions. The method returns on the first door
		// that opens.
		for (int dx = -radius; dx <= radius; dx++)
			for (int dy = -3; dy <= 3; dy++)
				for (int dz = -radius; dz <= radius; dz++) {
					m.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
					BlockState st = level.getBlockState(m);
					if (st.getBlock() instanceof DoorBlock door) {
						if (st.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
							&& st.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER)
							continue;
						if (!st.hasProperty(BlockStateProperties.OPEN)
							|| st.getValue(BlockStateProperties.OPEN)) continue;
						try {
							door.setOpen(null, level, st, m.immutable(), true);
							return true;
						} catch (Throwable ignored) {
						}
					}
				}
		return false;
	}
}
