package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Generates a ruined stone sanctuary in the overworld: a walled nave with a central aisle, columns,
 * benches, an altar with a relic, a bell, a skull reliquary, cobwebs and two loot chests.
 *
 * Placement is seed-driven: each region grid cell rolls against sanctuaryRegionChance and, if it
 * passes, picks one jittered target chunk. The target is built once it is loaded and within three
 * chunks of a player. Each checked site is remembered (RESOLVED) so the world is only touched once;
 * a chiseled stone brick marker under the centre also prevents rebuilding an existing sanctuary.
 */
public final class Sanctuary {
	/**
	 * Mixed into both the region seed and the per-site build seed, so changing it relocates all
	 * sites and changes every layout.
	 */
	private static final long SALT = 91539951015001L;

	private Sanctuary() {
	}

	/**
	 * Sites already checked (built or rejected) so the check is bounded and idempotent.
	 */
	private static final Set<String> RESOLVED = ConcurrentHashMap.newKeySet();
	private static int scanCd = 0;

	public static void tick(MinecraftServer server, double integrity) {
		MemoryLeakConfig cfg = MemoryLeakConfig.get();
		if (!cfg.sanctuary) return;
		// Pre-decrement: scanCd starts at 0, so the first call scans at once, then one scan in
		// every 45 calls.
		if (--scanCd > 0) return;
		// Throttle the scan: the region grid means a lot of Random seeding per player.
		scanCd = 45;
		final int spacing = Math.max(12, cfg.sanctuarySpacing);
		// Target offsets lie in [0, sep), so targets in neighbouring regions are always at least 9
		// chunks apart. For example, spacing 12 gives sep 4: region r can end at chunk 12r+3 and
		// region r+1 can start at 12r+12.
		final int sep = Math.max(1, spacing - 8);
		// 0 disables natural generation; 100 puts a target in every region.
		final int chance = Math.max(0, Math.min(100, cfg.sanctuaryRegionChance));
		try {
			for (ServerLevel level : server.getAllLevels()) {
				if (!level.dimension().equals(Level.OVERWORLD)) continue;
				for (ServerPlayer player : level.players()) {
					if (player.isSpectator()) continue;
					int pcx = player.blockPosition().getX() >> 4;
					int pcz = player.blockPosition().getZ() >> 4;
					// floorDiv keeps negative chunks in the right region: chunk -1 with spacing 12
					// maps to region -1, where plain division would give 0.
					int prx = Math.floorDiv(pcx, spacing);
					int prz = Math.floorDiv(pcz, spacing);
					// A target within three chunks can lie in a neighbouring region, so the 3x3
					// block of regions around the player is checked.
					for (int gx = -1; gx <= 1; gx++) for (int gz = -1; gz <= 1; gz++) {
						int regionX = prx + gx, regionZ = prz + gz;
						// The seed uses only region coordinates and SALT, not the world seed, so
						// every overworld gets the same sites. The draw order (chance roll, then
						// tcx, then tcz) is part of placement; reordering it moves every
						// sanctuary.
						Random rr = new Random(regionX * 341873128712L + regionZ * 132897987541L
							+ SALT);
						// Rarity knob: most regions roll to no sanctuary. Consumed first so a skipped
						// region costs one RNG call and nothing else.
						if (rr.nextInt(100) >= chance) continue;
						int tcx = regionX * spacing + rr.nextInt(sep);
						int tcz = regionZ * spacing + rr.nextInt(sep);
						// Only consider target chunks within three chunks of the player.
						if (Math.abs(tcx - pcx) > 3 || Math.abs(tcz - pcz) > 3) continue;
						// RESOLVED is held only in memory. After a restart, the chiseled marker
						// checked in tryBuild is what stops a rebuild.
						String k = key(level, tcx, tcz);
						if (RESOLVED.contains(k)) continue;
						int bx = (tcx << 4) + 8, bz = (tcz << 4) + 8;
						if (!level.isLoaded(new BlockPos(bx, 80, bz))) continue;
						tryBuild(level, bx, bz, k);
					}
				}
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Raises a sanctuary now, ~14 blocks ahead of the player.
	 */
	public static boolean force(ServerLevel level, ServerPlayer player) {
		try {
			double yaw = Math.toRadians(player.getYRot());
			// Forward is (-sin yaw, cos yaw). With yaw 0 the player faces +Z, so the site is 14
			// blocks up Z.
			int bx = (int) Math.floor(player.getX() - Math.sin(yaw) * 14);
			int bz = (int) Math.floor(player.getZ() + Math.cos(yaw) * 14);
			int surf = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
			// Unseeded, with no marker or RESOLVED check, so each call adds a new, differently
			// laid-out sanctuary.
			build(level, bx, surf, bz, new Random());
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	private static String key(ServerLevel level, int cx, int cz) {
		return level.dimension().toString() + ":" + cx + ":" + cz;
	}

	private static void tryBuild(ServerLevel level, int bx, int bz, String k) {
		int baseY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
		if (baseY < 50 || baseY > 200) {
			RESOLVED.add(k);
			return;
		}
		BlockPos marker = new BlockPos(bx, baseY - 1, bz);
		// An unloaded marker chunk returns without resolving, so the site is retried. The
		// out-of-range height and fluid cases are rejected for good.
		if (!level.isLoaded(marker)) return;
		BlockState below = level.getBlockState(marker);
		if (!below.getFluidState().isEmpty()) {
			RESOLVED.add(k);
			return;
		}
		// The marker lies under the centre's floor: up to ten blocks under a built sanctuary's surface (its roof)
		for (int y = baseY - 1; y >= baseY - 10; y--) if (level.getBlockState(new BlockPos(bx, y, bz))
				.is(Blocks.CHISELED_STONE_BRICKS)) {
			RESOLVED.add(k);
			return;
		}
		// Seeded from block coordinates, so a given site always gets the same layout.
		long seed = bx * 341873128712L + bz * 132897987541L + SALT;
		build(level, bx, baseY, bz, new Random(seed));
		// k is added only after build returns. If build throws, the site stays unresolved and is
		// tried again on a later scan.
		RESOLVED.add(k);
	}

	/**
	 * Unloaded positions are skipped silently. The footprint spans dz -9..9 from chunk centre +8,
	 * so it reaches one block into the chunks on either side in Z.
	 */
	private static void set(ServerLevel level, int x, int y, int z, BlockState st) {
		BlockPos p = new BlockPos(x, y, z);
		if (level.isLoaded(p)) level.setBlock(p, st, Block.UPDATE_CLIENTS);
	}

	private static BlockState wall(Random r) {
		return switch (r.nextInt(7)) {
			case 0 -> Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
			case 1, 2 -> Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
			case 3 -> Blocks.COBBLESTONE.defaultBlockState();
			case 4 -> Blocks.MOSSY_COBBLESTONE.defaultBlockState();
			default -> Blocks.STONE_BRICKS.defaultBlockState();
		};
	}

	private static BlockState foundation(Random r) {
		return r.nextInt(3) == 0 ? Blocks.COBBLESTONE.defaultBlockState()
			: Blocks.STONE_BRICKS.defaultBlockState();
	}

	private static BlockState floorBlock(Random r) {
		return switch (r.nextInt(6)) {
			case 0 -> Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
			case 1 -> Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
			case 2 -> Blocks.GRAVEL.defaultBlockState();
			case 3 -> Blocks.POLISHED_ANDESITE.defaultBlockState();
			default -> Blocks.STONE_BRICKS.defaultBlockState();
		};
	}

	private static BlockState glass(Random r) {
		return switch (r.nextInt(4)) {
			case 0 -> Blocks.LIGHT_GRAY_STAINED_GLASS.defaultBlockState();
			case 1 -> Blocks.GRAY_STAINED_GLASS.defaultBlockState();
			case 2 -> Blocks.BROWN_STAINED_GLASS.defaultBlockState();
			default -> Blocks.YELLOW_STAINED_GLASS.defaultBlockState();
		};
	}

	private static void build(ServerLevel level, int bx, int baseY, int bz, Random r) {
		final int RX = 6, RZ = 9;  // nave footprint, dx in [-6,6], dz in [-9,9]
		final int H = 7;           // wall height above the floor
		final int top = baseY + H;  // top of the walls

		// Clear the volume so the building stands freestanding, and lay a foundation down to the terrain.
		for (int dx = -RX; dx <= RX; dx++) for (int dz = -RZ; dz <= RZ; dz++) {
			int x = bx + dx, z = bz + dz;
			for (int y = baseY; y <= top + 3; y++) set(level, x, y, z, Blocks.AIR.defaultBlockState());
			// Read after the column is cleared from baseY up, so ct is at most baseY. Example:
			// highest block at baseY-4 gives ct = baseY-3, and the fill covers baseY-4..baseY-1.
			int ct = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			int from = Math.min(ct - 1, baseY - 1);
			for (int y = from; y <= baseY - 1; y++) set(level, x, y, z, foundation(r));
		}

		// Floor: mixed stone with a polished andesite central aisle.
		for (int dx = -RX; dx <= RX; dx++) for (int dz = -RZ; dz <= RZ; dz++) {
			BlockState fb = (Math.abs(dx) <= 1) ? Blocks.POLISHED_ANDESITE.defaultBlockState()
				: floorBlock(r);
			set(level, bx + dx, baseY, bz + dz, fb);
		}

		// Shell: four battered walls with a doorway and glass windows on the long sides.
		for (int y = baseY + 1; y <= top; y++) for (int dx = -RX; dx <= RX; dx++)
			for (int dz = -RZ; dz <= RZ; dz++) {
				boolean perim = Math.abs(dx) == RX || Math.abs(dz) == RZ;
				if (!perim) continue;
				boolean corner = Math.abs(dx) == RX && Math.abs(dz) == RZ;
				// Door is 3 wide and 3 high (baseY+1..+3) in the dz=-RZ end wall.
				boolean door = (dz == -RZ) && Math.abs(dx) <= 1 && y <= baseY + 3;
				if (door) continue;
				boolean longWall = Math.abs(dx) == RX && Math.abs(dz) != RZ;
				// Windows sit at dz -8, -4, 0, 4 and 8, rows baseY+2..+4. Java % gives 0 for
				// negative multiples too.
				if (longWall && (dz % 4 == 0) && y >= baseY + 2 && y <= baseY + 4) {
					set(level, bx + dx, y, bz + dz, glass(r));
					continue;
				}
				// Ruin grows worse near the top
				int miss = y >= top ? 60 : (y == top - 1 ? 30 : 8);
				if (corner || r.nextInt(100) >= miss)
					set(level, bx + dx, y, bz + dz, wall(r));
			}

		// Solid corner pillars
		for (int y = baseY + 1; y <= top + 1; y++) {
			set(level, bx - RX, y, bz - RZ, Blocks.STONE_BRICKS.defaultBlockState());
			set(level, bx + RX, y, bz - RZ, Blocks.STONE_BRICKS.defaultBlockState());
			set(level, bx - RX, y, bz + RZ, Blocks.STONE_BRICKS.defaultBlockState());
			set(level, bx + RX, y, bz + RZ, Blocks.STONE_BRICKS.defaultBlockState());
		}

		// Nave columns - stone-brick walls flanking the aisle
		for (int dz = -(RZ - 2); dz <= RZ - 2; dz += 3)
			for (int side = -1; side <= 1; side += 2) {
				int cx = bx + side * 3;
				// Equals baseY+5 while H is 7. The top two blocks of each column are each dropped
				// 40% of the time.
				int maxY = Math.min(top, baseY + 5);
				for (int y = baseY + 1; y <= maxY; y++) {
					if (y >= maxY - 1 && r.nextInt(100) < 40) continue;
					set(level, cx, y, bz + dz, Blocks.STONE_BRICK_WALL.defaultBlockState());
				}
			}

		// Roof: oak planks framed by logs, with missing segments
		for (int dx = -RX; dx <= RX; dx++) for (int dz = -RZ; dz <= RZ; dz++)
			if (r.nextInt(100) >= 50) {
				BlockState rb = (Math.abs(dx) == RX || Math.abs(dz) == RZ || dx == 0)
					? Blocks.OAK_LOG.defaultBlockState()
					: Blocks.OAK_PLANKS.defaultBlockState();
				set(level, bx + dx, top + 1, bz + dz, rb);
			}

		// Altar and raised dais at the far (dz=+RZ) end
		int az = bz + RZ - 2;
		// Dais spans az-1..az+1, that is bz+6..bz+8. The blocks after it overwrite parts of the
		// slab layer.
		for (int dx = -2; dx <= 2; dx++) for (int dz = -1; dz <= 1; dz++)
			set(level, bx + dx, baseY + 1, az + dz, Blocks.STONE_BRICK_SLAB.defaultBlockState());
		set(level, bx, baseY + 1, az, Blocks.CHISELED_STONE_BRICKS.defaultBlockState()); // altar table
		set(level, bx, baseY + 2, az, Blocks.GOLD_BLOCK.defaultBlockState());
		set(level, bx, baseY + 3, az, Blocks.CRYING_OBSIDIAN.defaultBlockState());       // the relic
		set(level, bx, baseY + 4, az, Blocks.END_ROD.defaultBlockState());               // faintly wrong
		// Lights and candles either side of the relic
		set(level, bx - 2, baseY + 1, az, Blocks.STONE_BRICKS.defaultBlockState());
		set(level, bx + 2, baseY + 1, az, Blocks.STONE_BRICKS.defaultBlockState());
		set(level, bx - 1, baseY + 1, az, Blocks.STONE_BRICKS.defaultBlockState());
		set(level, bx + 1, baseY + 1, az, Blocks.STONE_BRICKS.defaultBlockState());
		set(level, bx - 2, baseY + 1, az - 1, Blocks.STONE_BRICKS.defaultBlockState());
		set(level, bx - 2, baseY + 2, az, Blocks.SEA_LANTERN.defaultBlockState());
		set(level, bx + 2, baseY + 2, az, Blocks.SEA_LANTERN.defaultBlockState());
		set(level, bx - 1, baseY + 2, az, Blocks.CANDLE.defaultBlockState());
		set(level, bx + 1, baseY + 2, az, Blocks.CANDLE.defaultBlockState());
		set(level, bx - 2, baseY + 2, az - 1, Blocks.ENCHANTING_TABLE.defaultBlockState());

		// Benches flanking the central aisle
		for (int dz = -(RZ - 3); dz <= RZ - 4; dz += 2)
			for (int side = -1; side <= 1; side += 2) {
				if (r.nextInt(100) < 25) continue;
				set(level, bx + side * 3, baseY + 1, bz + dz, Blocks.OAK_STAIRS.defaultBlockState());
				set(level, bx + side * 4, baseY + 1, bz + dz, Blocks.OAK_STAIRS.defaultBlockState());
			}

		// Bell near the entrance
		set(level, bx, top, bz - RZ + 2, Blocks.OAK_LOG.defaultBlockState());
		set(level, bx, top - 1, bz - RZ + 2, Blocks.IRON_BARS.defaultBlockState());
		set(level, bx, top - 2, bz - RZ + 2, Blocks.BELL.defaultBlockState());

		// A small skull reliquary in front of the altar
		set(level, bx, baseY + 1, az - 2, Blocks.SKELETON_SKULL.defaultBlockState());
		set(level, bx - 1, baseY + 1, az - 3, Blocks.BONE_BLOCK.defaultBlockState());
		set(level, bx + 1, baseY + 1, az - 3, Blocks.BONE_BLOCK.defaultBlockState());
		set(level, bx, baseY + 1, az - 4, Blocks.SKELETON_SKULL.defaultBlockState());

		// Neglect: cobwebs in the corners and scattered inside
		final int fbx = bx - RX + 1, fbz = bz - RZ + 1, lbx = bx + RX - 1, lbz = bz + RZ - 1;
		set(level, fbx, baseY + 1, fbz, Blocks.COBWEB.defaultBlockState());
		set(level, lbx, baseY + 1, fbz, Blocks.COBWEB.defaultBlockState());
		set(level, fbx, baseY + 2, lbz, Blocks.COBWEB.defaultBlockState());
		set(level, lbx, baseY + 2, lbz, Blocks.COBWEB.defaultBlockState());
		for (int i = 0; i < 6; i++) {
			// Cobwebs may land anywhere in the footprint, including wall blocks, but always before
			// the chests are placed.
			int cx = bx + (r.nextInt(RX * 2 + 1) - RX), cz = bz + (r.nextInt(RZ * 2 + 1) - RZ);
			set(level, cx, baseY + 1 + r.nextInt(3), cz, Blocks.COBWEB.defaultBlockState());
		}

		// Placed last, so it replaces the stone bricks set at (bx+1, baseY+1, az), and no cobweb
		// can land on it.
		ritualLoot(level, new BlockPos(bx + 1, baseY + 1, az), r); // relic chest, right of the altar
		supplyLoot(level, new BlockPos(bx - RX + 1, baseY + 1, bz - RZ + 2), r); // loose chest at the door

		// Marker under the centre so the site is never rebuilt
		set(level, bx, baseY - 1, bz, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());

		try {
			StructureRegistry.record(level, new BlockPos(bx, baseY, bz), "sanctuary");
		} catch (Throwable ignored) {
		}
	}

	/**
	 * The relic chest by the altar: the priest's farewell book plus gold, food and other valuables.
	 */
	private static void ritualLoot(ServerLevel level, BlockPos pos, Random r) {
		if (!level.isLoaded(pos)) return;
		level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
		try {
			// Both callers need at least one slot because putItem calls nextInt(size).
			if (!(level.getBlockEntity(pos) instanceof Container c) || c.getContainerSize() <= 0) return;
			ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
			book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
				Filterable.passThrough("the last rite"), "a priest", 0,
				List.of(
					Filterable.passThrough(Component.literal("We gathered everyone still breathing. If this world can still be saved \u2014 then it happens here, at this altar, all of us together.")),
					Filterable.passThrough(Component.literal("The old records ask for gold, light and faith. We found the gold. We lit the light. The faith is the hard part.")),
					Filterable.passThrough(Component.literal("Tonight the altar caught fire. For one breath everything around us went still \u2014 and then it seemed to laugh at us. The light here is not ours.")),
					Filterable.passThrough(Component.literal("They do not wake up. Nothing got easier. Whoever finds this \u2014 do not trust the altar. Take what you can carry and leave while you can."))
				),
				false));
			book.set(DataComponents.CUSTOM_NAME, Component.literal("The Priest's Last Rite"));
			// Put first, while the chest is empty, so the book always gets a slot. Later items can
			// be lost if eight random picks all hit filled slots.
			putItem(c, r, book);
			// Gold ingots 2..6.
			putItem(c, r, new ItemStack(Items.GOLD_INGOT, 2 + r.nextInt(5)));
			putItem(c, r, new ItemStack(Items.GOLDEN_APPLE, 1 + r.nextInt(2)));
			putItem(c, r, new ItemStack(Items.EXPERIENCE_BOTTLE, 2 + r.nextInt(4)));
			putItem(c, r, new ItemStack(Items.ENDER_PEARL, 1 + r.nextInt(2)));
			if (r.nextInt(3) == 0) putItem(c, r, new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
			if (r.nextBoolean()) putItem(c, r, new ItemStack(Items.DIAMOND, 1 + r.nextInt(2)));
			putItem(c, r, new ItemStack(Items.GLOWSTONE_DUST, 2 + r.nextInt(4)));
			c.setChanged();
		} catch (Throwable ignored) {
		}
	}

	/**
	 * A loose chest near the door: mundane surviving supplies.
	 */
	private static void supplyLoot(ServerLevel level, BlockPos pos, Random r) {
		if (!level.isLoaded(pos)) return;
		level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
		try {
			if (!(level.getBlockEntity(pos) instanceof Container c) || c.getContainerSize() <= 0) return;
			putItem(c, r, new ItemStack(Items.BREAD, 2 + r.nextInt(4)));
			putItem(c, r, new ItemStack(Items.TORCH, 4 + r.nextInt(6)));
			putItem(c, r, new ItemStack(Items.IRON_INGOT, 1 + r.nextInt(4)));
			putItem(c, r, new ItemStack(Items.BONE, 2 + r.nextInt(4)));
			putItem(c, r, new ItemStack(Items.COAL, 2 + r.nextInt(5)));
			if (r.nextBoolean()) putItem(c, r, new ItemStack(Items.IRON_SWORD));
			if (r.nextBoolean()) putItem(c, r, new ItemStack(Items.LANTERN, 1 + r.nextInt(2)));
			c.setChanged();
		} catch (Throwable ignored) {
		}
	}

	// Puts the stack into a random empty slot; gives up after 8 tries.
	private static void putItem(Container c, Random r, ItemStack st) {
		// Each try draws from r, so a collision changes every later roll for this site.
		for (int tries = 0; tries < 8; tries++) {
			int i = r.nextInt(c.getContainerSize());
			if (c.getItem(i).isEmpty()) {
				c.setItem(i, st);
				return;
			}
		}
	}
}
