package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.registry.ModEntities;
import dev.teldenex.memoryleak.registry.ModItems;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Cross-save leaks: structures that look as if they came over from
 * another save file.
 *
 * The label is taken from a real folder name in the saves directory
 * (or an invented one), and one of the leak shapes is built on ground
 * some distance from the player. Some get a sign with
 * "LEAKED FROM <save>" on it.
 *
 * Deliberately spaced out (long cooldown) and distance-gated: a player
 * has to travel far from the last leak before the next one.
 */
public final class CrossSaveLeak {
	private static final Random RNG = new Random();

	// Distance a player must travel between leaks, and the cooldown in
	// ticks after a successful leak.
	private static final int LEAK_TRAVEL = 700;
	private static final int LEAK_CALM = 7200;
	/**
	 * Starts at 200, and tick() only counts it down while the config and integrity gates pass.
	 */
	private static int cooldown = 200;
	private static final Map<UUID, BlockPos> LAST_LEAK = new HashMap<>();

	private CrossSaveLeak() {
	}

	public static void tick(MinecraftServer server, double integrity) {
		MemoryLeakConfig cfg = MemoryLeakConfig.get();
		if (!cfg.crossSaveLeak) return;
		if (integrity > cfg.crossSaveLeakIntegrity) return;
		if (cooldown > 0) { cooldown--; return; }
		// Whole body guarded: any failure just ends this attempt.
		boolean attempted = false;
		boolean placed = false;
		try {
			String worldName = leakLabel();
			for (ServerLevel level : server.getAllLevels()) {
				for (ServerPlayer p : level.players()) {
					BlockPos now = p.blockPosition();
					BlockPos last = LAST_LEAK.get(p.getUUID());
					// A player's first sighting only records a position, so nobody gets a leak
					// until they have moved 700 blocks from where they were first seen.
					if (last == null) { LAST_LEAK.put(p.getUUID(), now); continue; }
					if (now.distSqr(last) < LEAK_TRAVEL * LEAK_TRAVEL) continue;
					attempted = true;
					LeakStructures.Kind k = LeakStructures.pickAny(RNG);
					LeakStructures.Blueprint bp = k.build(RNG);
					// A blueprint that builds nothing still counts as attempted, so the retry
					// comes after 400 ticks rather than 7200.
					if (bp == null || bp.isEmpty()) continue;
					BlockPos g = findFarGround(level, p);
					if (g == null) continue;
					stamp(level, p, g, bp, worldName, k.id);
					// The anchor is the player's position, not the structure's, so the next leak
					// needs another 700 blocks from here.
					LAST_LEAK.put(p.getUUID(), now);
					placed = true;
					// At most one leak per attempt, and the outer loop stops as well.
					break;
				}
				if (placed) break;
			}
		} catch (Throwable ignored) {
			// fail-safe
		}
		// Long pause after a leak; a failed attempt retries sooner,
		// and a beat with no eligible player sooner still.
		cooldown = placed ? LEAK_CALM : attempted ? 400 : 100;
	}

	/** Debug hook: force one leak near the player. {@code kindId} is
	 * "random" (or null) for any shape, otherwise an exact id. Returns
	 * the placed kind's id, or null if nothing was placed. */
	public static String forceLeak(ServerLevel level,
			ServerPlayer player, String kindId) {
		LeakStructures.Kind k = kindId == null || kindId.equalsIgnoreCase("random")
				? LeakStructures.pickAny(RNG) : LeakStructures.byId(kindId);
		// If byId gives no kind for the id, nothing is placed.
		if (k == null) return null;
		LeakStructures.Blueprint bp = k.build(RNG);
		if (bp == null || bp.isEmpty()) return null;
		// Uses the close search, 9-24 blocks out, whose fallback can return an unchecked column.
		BlockPos g = findNearGround(level, player);
		if (g == null) return null;
		stamp(level, player, g, bp, leakLabel(), k.id);
		return k.id;
	}

	private static String leakLabel() {
		try {
			File other = pickOtherSaveDir();
			if (other != null) return other.getName();
		} catch (Throwable ignored) {
		}
		String[] ghosts = {"New World", "world", "save2", "Survival", "old world"};
		return ghosts[RNG.nextInt(ghosts.length)];
	}

	/**
	 * A real save folder that is not the current world. Current = the
	 * most recently modified directory.
	 */
	private static File pickOtherSaveDir() {
		try {
			Path saves = FabricLoader.getInstance().getGameDir().resolve("saves");
			File dir = saves.toFile();
			File[] subs = dir.listFiles(File::isDirectory);
			// With fewer than two folders, only the current world can be there.
			if (subs == null || subs.length < 2) return null;
			// Sorted oldest first. The last entry, the newest by modification time, is treated as
			// the current world and dropped, so three folders give two candidates.
			Arrays.sort(subs, Comparator.comparingLong(File::lastModified));
			List<File> candidates = new ArrayList<>(
					Arrays.asList(subs).subList(0, subs.length - 1));
			if (candidates.isEmpty()) return null;
			return candidates.get(RNG.nextInt(candidates.size()));
		} catch (Throwable ignored) {
			return null; // filesystem refused - name gets invented
		}
	}

	private static BlockPos findFarGround(ServerLevel level, ServerPlayer player) {
		// Strict (natural surface) first; if nothing qualifies, relax to
		// any flat, dry ground.
		BlockPos strict = scanFar(level, player, true);
		if (strict != null) return strict;
		// The relaxed pass draws 24 fresh random columns rather than reusing the strict pass's
		// picks.
		return scanFar(level, player, false);
	}

	private static BlockPos scanFar(ServerLevel level, ServerPlayer player,
			boolean requireNatural) {
		// 64-159 blocks out, never in unloaded chunks.
		for (int t = 0; t < 24; t++) {
			double ang = RNG.nextDouble() * Math.PI * 2;
			// 64 + [0, 96) gives 64-159 blocks. There are 24 tries, and the first good column
			// wins.
			int dist = 64 + RNG.nextInt(96);
			int x = player.blockPosition().getX() + (int) Math.round(Math.cos(ang) * dist);
			int z = player.blockPosition().getZ() + (int) Math.round(Math.sin(ang) * dist);
			BlockPos pos = surfaceIfGood(level, x, z, requireNatural);
			if (pos != null) return pos;
		}
		return null;
	}

	private static BlockPos findNearGround(ServerLevel level, ServerPlayer player) {
		for (int t = 0; t < 16; t++) {
			double ang = RNG.nextDouble() * Math.PI * 2;
			int dist = 9 + RNG.nextInt(16);
			int x = player.blockPosition().getX() + (int) Math.round(Math.cos(ang) * dist);
			int z = player.blockPosition().getZ() + (int) Math.round(Math.sin(ang) * dist);
			BlockPos pos = surfaceIfGood(level, x, z, true);
			if (pos != null) return pos;
		}
		// No good spot found: fall back to any nearby column, unchecked.
		double ang = RNG.nextDouble() * Math.PI * 2;
		// The fallback ring is 10-21 blocks, and the chosen column may be unloaded, wet or steep.
		int dist = 10 + RNG.nextInt(12);
		int x = player.blockPosition().getX() + (int) Math.round(Math.cos(ang) * dist);
		int z = player.blockPosition().getZ() + (int) Math.round(Math.sin(ang) * dist);
		return new BlockPos(x, solidGroundY(level, x, z), z);
	}

	/**
	 * Returns the ground position at this column only if it is loaded,
	 * not under fluid, roughly flat and (when requested) a natural
	 * surface block; otherwise null.
	 */
	private static BlockPos surfaceIfGood(ServerLevel level, int x, int z,
			boolean requireNatural) {
		// Never read an unloaded chunk.
		if (!level.hasChunkAt(new BlockPos(x, 64, z))) return null;
		int y = solidGroundY(level, x, z);
		if (submerged(level, x, z, y)) return null;
		if (requireNatural) {
			BlockState surf = level.getBlockState(new BlockPos(x, y, z));
			if (!isNatural(surf)) return null;
		}
		if (!flatEnough(level, x, z)) return null;
		return new BlockPos(x, y, z);
	}

	/** Any fluid between the ground and the surface heightmap at this column. */
	private static boolean submerged(ServerLevel level, int x, int z, int groundY) {
		int surf = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
		// topCheck is at least groundY + 1, so the block just above ground is always checked even
		// when the heightmap is lower.
		int topCheck = Math.max(groundY + 1, surf);
		for (int y = groundY + 1; y <= topCheck; y++) {
			if (!level.getFluidState(new BlockPos(x, y, z)).isEmpty()) return true;
		}
		return false;
	}

	/** Ground height across a 9x9 sample grid varies by no more than 3;
	 * every sampled column must be loaded. */
	private static boolean flatEnough(ServerLevel level, int x, int z) {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		// Steps of 2 from -4 to 4 give 25 columns spread over the 9x9 area. Any unloaded one
		// rejects the spot.
		for (int dx = -4; dx <= 4; dx += 2) {
			for (int dz = -4; dz <= 4; dz += 2) {
				if (!level.hasChunkAt(new BlockPos(x + dx, 64, z + dz))) return false;
				int gy = solidGroundY(level, x + dx, z + dz);
				if (gy < min) min = gy;
				if (gy > max) max = gy;
			}
		}
		// For example, heights 62-65 pass and 62-66 fail.
		return max - min <= 3;
	}

	/** Natural overworld ground: dirt, sand, stone, gravel or snow. */
	private static boolean isNatural(BlockState s) {
		if (s.isAir()) return false;
		if (!s.getFluidState().isEmpty()) return false;
		return s.is(BlockTags.DIRT) || s.is(BlockTags.SAND)
				|| s.is(BlockTags.BASE_STONE_OVERWORLD)
				|| s.is(Blocks.STONE) || s.is(Blocks.GRAVEL)
				|| s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.SNOW);
	}

	/** The column's actual ground: first solid block from the top
	 * (within 48 blocks), skipping canopy, fluids and snow layers.
	 * Under a ceiling (the nether's roof) the scan starts at the first
	 * air below the roof. */
	private static int solidGroundY(ServerLevel level, int x, int z) {
		int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
		if (level.dimensionType().hasCeiling()) {
			// step down through the roof's solid run to the air under it
			do top--; while (!level.getBlockState(new BlockPos(x, top, z)).isAir());
		}
		// Scans 48 blocks, from top down to top - 47.
		for (int y = top; y > top - 48; y--) {
			if (isGround(level.getBlockState(new BlockPos(x, y, z)))) return y;
		}
		return top - 1; // nothing found - fall back to the top (the heightmap, or the air under a roof)
	}

	/** Solid enough to stand on and not part of a tree. */
	private static boolean isGround(BlockState s) {
		if (s.isAir()) return false;
		if (!s.getFluidState().isEmpty()) return false;
		if (!s.blocksMotion()) return false;
		if (s.is(Blocks.SNOW)) return false; // one-high snow layers make poor floors
		if (s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS)) return false; // canopy
		return true;
	}

	private static void stamp(ServerLevel level, ServerPlayer player, BlockPos ground,
			LeakStructures.Blueprint bp, String worldName, String kind) {
		int w = Math.max(1, bp.sizeX);
		int d = Math.max(1, bp.sizeZ);
		// Centres the footprint on the ground column. sizeX 7 gives baseX = x - 3, and an even
		// size puts the extra column on the -x side.
		int baseX = ground.getX() - w / 2;
		int baseZ = ground.getZ() - d / 2;
		// Ground is measured again at the centre column. A negative anchorY sinks the base below
		// the first air block.
		int baseY = solidGroundY(level, ground.getX(), ground.getZ()) + 1 + bp.anchorY;
		// Unless the blueprint carves its own air: fill each ground-floor
		// column with foundation up to the base, then clear solid blocks
		// from the base to just above the structure's height.
		if (!bp.carveAir) {
			Set<Long> footprint = new HashSet<>();
			for (BlockPos o : bp.offsets) {
				// Only y = 0 offsets define the columns that get foundation and clearing.
				if (o.getY() == 0) footprint.add(colKey(o.getX(), o.getZ()));
			}
			// Clears at least 3 blocks up. For example, baseY 70 and sizeY 5 clear 70 to 76, and a
			// structure under 3 tall still gets 70 to 74.
			int clearTop = baseY + Math.max(3, bp.sizeY) + 1;
			for (long key : footprint) {
				int wx = baseX + colX(key);
				int wz = baseZ + colZ(key);
				int lg = solidGroundY(level, wx, wz);
				// Fills only where the column's own ground is below the base. Higher ground is
				// handled by the clearing loop.
				for (int y = lg + 1; y < baseY; y++) {
					place(level, new BlockPos(wx, y, wz), foundation());
				}
				for (int y = baseY; y <= clearTop; y++) {
					BlockPos cp = new BlockPos(wx, y, wz);
					BlockState cur = level.getBlockState(cp);
					// Fluids stay in place; only solid blocks are turned to air.
					if (!cur.isAir() && cur.getFluidState().isEmpty()) {
						place(level, cp, Blocks.AIR.defaultBlockState());
					}
				}
			}
		}
		// Offsets and states pair by index, and surplus entries in the longer list are ignored.
		int n = Math.min(bp.offsets.size(), bp.states.size());
		for (int i = 0; i < n; i++) {
			BlockState s = bp.states.get(i);
			if (s == null) continue;
			if (!bp.carveAir && s.isAir()) continue; // without carveAir, air entries leave the world alone
			BlockPos o = bp.offsets.get(i);
			place(level, new BlockPos(baseX + o.getX(), baseY + o.getY(),
					baseZ + o.getZ()), s);
		}
		// Signs, chests and spawns come after all blocks, so they land on blocks already placed.
		for (LeakStructures.Sign sg : bp.signs) {
			BlockPos sp = new BlockPos(baseX + sg.x, baseY + sg.y, baseZ + sg.z);
			SignLore.writeText(level, sp, sg.lines);
		}
		for (LeakStructures.Chest ch : bp.chests) {
			BlockPos cp = new BlockPos(baseX + ch.x, baseY + ch.y, baseZ + ch.z);
			if (ch.loot) fillLoot(level, cp);
		}
		for (LeakStructures.Spawn sp : bp.spawns) {
			BlockPos wp = new BlockPos(baseX + sp.x, baseY + sp.y, baseZ + sp.z);
			if ("ghost".equals(sp.type)) spawnGhost(level, player, wp);
			else if ("minecart".equals(sp.type)) spawnMinecart(level, wp);
		}
		// 30% chance: a signpost naming the save the structure leaked from.
		if (RNG.nextDouble() < 0.3) {
			// The label is cut to 15 characters, so a 19-character folder name keeps its first 15.
			String label = worldName.length() > 15 ? worldName.substring(0, 15) : worldName;
			int px = baseX - 1; // one block outside the corner, on the ground
			int pz = baseZ - 1;
			// The post stands on its own column's ground, which may differ from baseY.
			int py = solidGroundY(level, px, pz) + 1;
			BlockPos post = new BlockPos(px, py, pz);
			place(level, post, Blocks.COBBLESTONE.defaultBlockState());
			BlockPos signPos = post.above();
			place(level, signPos, Blocks.OAK_SIGN.defaultBlockState());
			SignLore.writeText(level, signPos, List.of(
					"LEAKED FROM", label, "▒▒▒▒▒▒", "it followed you"));
		}
		// Recorded at the ground column, not at the base corner.
		StructureRegistry.record(level, ground, kind);
	}

	private static void fillLoot(ServerLevel level, BlockPos pos) {
		try {
			if (level.getBlockEntity(pos) instanceof Container c) {
				// The floor of 1 keeps nextInt from throwing on a zero-size container.
				int size = Math.max(1, c.getContainerSize());
				// Makes 2-5 draws of 1-5 items each. Slots are random, so a later draw can
				// overwrite an earlier one.
				int drops = 2 + RNG.nextInt(4);
				for (int i = 0; i < drops; i++) {
					int slot = RNG.nextInt(size);
					Item it = LEAK_LOOT[RNG.nextInt(LEAK_LOOT.length)];
					c.setItem(slot, new ItemStack(it, 1 + RNG.nextInt(5)));
				}
				c.setChanged();
			}
		} catch (Throwable ignored) {
			// fail-safe
		}
	}

	private static final Item[] LEAK_LOOT = {
			Items.BONE, Items.ARROW, Items.ROTTEN_FLESH, Items.STRING,
			Items.GUNPOWDER, Items.COAL, ModItems.INFECTED_RESIDUE,
			ModItems.INFECTED_DIAMOND,
	};

	private static void spawnGhost(ServerLevel level, ServerPlayer player, BlockPos pos) {
		try {
			GhostEntity g = ModEntities.GHOST.create(level, EntitySpawnReason.EVENT);
			if (g == null) return;
			g.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
					RNG.nextFloat() * 360f, 0f);
			// A binding failure is caught on its own so the ghost still spawns, unbound.
			try {
				g.bindToPlayer(player);
			} catch (Throwable ignored) {
			}
			level.addFreshEntity(g);
		} catch (Throwable ignored) {
			// fail-safe
		}
	}

	private static void spawnMinecart(ServerLevel level, BlockPos pos) {
		try {
			Entity cart = EntityType.MINECART.create(level, EntitySpawnReason.EVENT);
			if (cart == null) return;
			cart.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
			level.addFreshEntity(cart);
		} catch (Throwable ignored) {
			// fail-safe
		}
	}

	private static BlockState foundation() {
		return (RNG.nextDouble() < 0.3 ? Blocks.MOSSY_COBBLESTONE
				: Blocks.COBBLESTONE).defaultBlockState();
	}

	private static long colKey(int x, int z) {
		// Packs a column offset into one long for the set. For example (2, -3) gives 4098 * 100000
		// + 4093 = 409804093, and colX and colZ decode it back to 2 and -3. Decoding holds while z
		// + 4096 stays within 0-99999 and x + 4096 is not negative.
		return (x + 4096) * 100000L + (z + 4096);
	}

	private static int colX(long k) {
		return (int) (k / 100000L) - 4096;
	}

	private static int colZ(long k) {
		return (int) (k % 100000L) - 4096;
	}

	private static void place(ServerLevel level, BlockPos pos, BlockState state) {
		try {
			// flag 3 = update neighbours + send to clients
			level.setBlock(pos, state, 3);
		} catch (Throwable ignored) {
			// fail-safe
		}
	}
}
