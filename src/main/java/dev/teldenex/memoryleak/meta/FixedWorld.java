package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.util.AtomicFileWriter;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Sequential fixed worlds.
 *
 *  - Each player is relocated once per world directory to a fresh point
 *    that is >= minDist blocks away from spawn AND from every previously
 *    used point, so the points never overlap.
 *  - The player is then considered to dwell at that point.
 *  - In app-made copies of the reference world, loot is emptied; the
 *    reference world is never touched.
 *
 * Used points are recorded to memoryleak/fixed_world.txt and relocated
 * players per world to memoryleak_relocated.txt, so a restart is consistent.
 */
public final class FixedWorld {
    private FixedWorld() {}

    private static boolean loaded = false;
    // Per-player relocation, persisted across restarts.
    private static final Set<UUID> RELOCATED = new HashSet<>();
    // Tracks which world directory was last observed; when the
    // directory changes we reset the relocation bookkeeping so the next
    // player still gets moved.
    private static Path relocWorld = null;

    private static final List<int[]> POINTS = new ArrayList<>();
    private static int curPointIdx = -1;
    // Incremented once per new spawn point issued. Used as the "hop index";
    // the hop's radius is (minDist + 1000 + (idx-1)*hopStep) so successive
    // worlds move FARTHER away instead of hopping back towards the spawn.
    private static int spawnCount = 0;
    // True when the directory we're currently attached to is an app-made
    // copy of the REFERENCE world (its meta says "copied-from-snapshot").
    private static boolean curWorldIsCopy = false;

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Either switch activates the class. Relocation additionally needs fixedWorldRelocate.
        if (!cfg.fixedWorld && !cfg.fixedWorldCopy) return;
        if (!loaded) load();

        Path wd = WorldCopy.worldRoot(server);
        // POINTS and spawnCount live in the game directory and span every world, while RELOCATED
        // is kept per world directory. That split keeps each new point apart from those of all
        // earlier worlds.
        if (!Objects.equals(wd, relocWorld)) {
            // World directory rotated — forget that we already relocated so
            // the next connecting player still gets moved.
            relocWorld = wd;
            RELOCATED.clear();
            CLEARED_CHUNKS.clear();
            // The drift tracker below stays idle in a new world until a relocation sets a point
            // there.
            curPointIdx = -1;
            // Learn this world's role from the bundle meta (not the dir name).
            curWorldIsCopy = readIsCopy(wd);
            // Announce the world to the developer console.
            MemoryLeak.devLog("[MemoryLeak] fixed-world: now in '"
                + (wd == null ? "?" : wd.getFileName()) + "' isCopy=" + curWorldIsCopy
                + " clearLoot=" + cfg.fixedWorldClearLoot
                + " (loot is emptied only in copies; the reference world is never touched).");
            // This runs after the clear, so the new world's file restores the players already
            // moved there.
            loadReloc(wd);
        }

        ServerLevel overworld = server.overworld();

        // Loot clearing only runs on app-made copies; the reference world
        // stays untouched. Each loaded chunk is swept once per world.
        if (cfg.fixedWorldCopy && cfg.fixedWorldClearLoot && curWorldIsCopy) {
            try {
                sweepLoadedLoot(overworld);
            } catch (Throwable t) {
                MemoryLeak.LOGGER.warn("[MemoryLeak] fixed-world loot sweep failed: " + t);
            }
        }

        if (!cfg.fixedWorldRelocate) return;
        // In copy-only mode, relocate only while inside an app-made copy.
        if (!cfg.fixedWorld && cfg.fixedWorldCopy && !curWorldIsCopy) return;
        for (ServerPlayer p : overworld.players()) {
            UUID id = p.getUUID();
            // A player is added to RELOCATED only after relocate() returns, so a throwing
            // relocation is retried every tick.
            if (RELOCATED.contains(id)) continue;
            try {
                relocate(p, overworld, cfg);
                RELOCATED.add(id);
                // Both files are written per player, so a crash between players loses no completed
                // move.
                persist();
                persistReloc(relocWorld);
            } catch (Throwable t) {
                MemoryLeak.LOGGER.warn("[MemoryLeak] fixed-world relocate failed: " + t);
            }
        }

        // While a player dwells here, move the current point along with them
        // once they stray far, so future points stay outside this area.
        if (curPointIdx >= 0 && curPointIdx < POINTS.size()) {
            for (ServerPlayer p : overworld.players()) {
                int px = (int) Math.floor(p.getX());
                int pz = (int) Math.floor(p.getZ());
                int[] cur = POINTS.get(curPointIdx);
                // Manhattan distance, e.g. 200 east plus 100 south is 300, which exceeds 256 and
                // snaps the point to the player's block.
                if (Math.abs(px - cur[0]) + Math.abs(pz - cur[1]) > 256) {
                    cur[0] = px; cur[1] = pz;
                    persist();
                }
                // Only the first listed player moves the point, however many are online.
                break; // only the first player is tracked
            }
        }
    }

    // ----- public force hooks -----

    /** Force an immediate relocation of {@code p} into a fresh region right
     *  now (no per-UUID "already moved" gating). */
    public static void forceRelocate(ServerPlayer p, ServerLevel level) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!loaded) load();
        // Config switches and RELOCATED are not consulted here. The landing purge inside
        // relocate() still checks the copy flags.
        try {
            relocate(p, level, cfg);
            // Mark as relocated so the periodic tick doesn't move them again.
            RELOCATED.add(p.getUUID());
            persist();
            // relocWorld stays null until tick() has seen a world directory. In that case the move
            // is kept only in memory.
            persistReloc(relocWorld);
        } catch (Throwable t) {
            MemoryLeak.LOGGER.warn("[MemoryLeak] fixed-world forceRelocate failed: " + t);
        }
    }

    // ----- internals -----

    private static void relocate(ServerPlayer p, ServerLevel level, MemoryLeakConfig cfg) {
        // Compute a point at least minDist from spawn AND from every
        // previous point.
        int[] target = pickSpawnPoint(cfg);
        int x = target[0];
        int z = target[1];
        MemoryLeak.devLog("[MemoryLeak] Teleporting player to fresh region at (" + x + ", " + z + ").");

        // Load the destination chunk BEFORE teleporting so the player
        //   doesn't fall through unloaded terrain. Also build a tiny
        //   emergency platform under the landing point if the heightmap
        //   reads "void" — softlock safeguard.
        try {
            // Shifting by 4 floors toward negative infinity, so x = -1 lands in chunk -1, not 0.
            level.getChunk(x >> 4, z >> 4);
        } catch (Throwable t) {
            MemoryLeak.LOGGER.warn("[MemoryLeak] fixed-world: destination force-load failed: " + t);
        }
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        // If the surface reads as the world bottom, build a 3x3 stone
        // platform at y=100 so the player doesn't fall into the void.
        if (y <= -63) {
            // The player is then placed at y 101, standing on this stone. The half-block offsets
            // centre them on the column.
            y = 100;
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                try {
                    level.setBlockAndUpdate(new BlockPos(x + dx, y, z + dz),
                        Blocks.STONE.defaultBlockState());
                } catch (Throwable ignored) {}
            }
        }
        p.teleportTo(x + 0.5, y + 1, z + 0.5);
        // The point is recorded only after the teleport. An earlier throw leaves POINTS unchanged,
        // though spawnCount has already advanced.
        POINTS.add(new int[]{x, z});
        curPointIdx = POINTS.size() - 1;

        // Make this place the world-spawn for the level this player is in,
        // so a respawn actually returns here. Reflective: try the level
        // first, then its LevelData.
        trySetWorldSpawn(level, new BlockPos(x, y + 1, z), 0.0f);

        // An immediate loot purge at this landing spot, so the player
        // doesn't arrive among full containers - like the sweep, only in
        // app-made copies; the reference world stays untouched.
        try {
            // The radius is clamped at 0, which skips the purge. clearLootAround does not mark
            // chunks, so the periodic sweep still visits them.
            if (cfg.fixedWorldCopy && cfg.fixedWorldClearLoot && curWorldIsCopy)
                clearLootAround(level, x, y, z, Math.max(0, cfg.fixedWorldClearRadius));
        } catch (Throwable t) {
            MemoryLeak.LOGGER.warn("[MemoryLeak] fixed-world immediate loot cleanup failed: " + t);
        }
        MemoryLeak.devLog("[MemoryLeak] fixed-world: " + p.getName().getString()
            + " woke up in a fresh copy at " + x + "," + y + "," + z
            + " (>= " + minDist(cfg) + " blocks from spawn and from every previous world).");
    }

    /** Set the world-spawn point for {@code level} to {@code pos}. Reflective
     *  so it works whether the setter lives on the level or its LevelData.
     *  Best-effort — failure is non-fatal. */
    private static void trySetWorldSpawn(ServerLevel level, BlockPos pos, float angle) {
        // LevelData is tried only when no setter on the level itself succeeded.
        if (invokeSpawnSetter(level, pos, angle)) return;
        try {
            Object ld = level.getLevelData();
            if (ld != null) invokeSpawnSetter(ld, pos, angle);
        } catch (Throwable ignored) {}
    }

    private static boolean invokeSpawnSetter(Object target, BlockPos pos, float angle) {
        // getMethods returns methods in no set order, so the first matching public two-argument
        // "spawn" method wins. A candidate that throws is skipped and the next one is tried.
        for (var m : target.getClass().getMethods()) {
            if (m.getParameterCount() != 2) continue;
            String n = m.getName().toLowerCase();
            if (!n.contains("spawn")) continue;
            Class<?>[] p = m.getParameterTypes();
            if (!(p[0].isAssignableFrom(BlockPos.class))) continue;
            if (!(p[1] == float.class || p[1] == Float.class)) continue;
            try { m.invoke(target, pos, angle); return true; } catch (Throwable ignored) {}
        }
        return false;
    }

    /** Pick a point >= minDist from spawn and from every prior point, on
     *  expanding rings around the origin at an angle derived from the hop
     *  counter. The radius grows by a fixed hop so each new copy sits FARTHER out. */
    private static int[] pickSpawnPoint(MemoryLeakConfig cfg) {
        // Hop-step: how many blocks further out to place hop n. The config
        // value can only widen it.
        int step = Math.max(minDist(cfg), Math.max(512, cfg.fixedWorldSpawnSpacing));
        // With the defaults, minDist and step are both 5000. fixedWorldSpawnSpacing only matters
        // once it exceeds minDist.
        int minDist = minDist(cfg);
        for (int hop = 0; hop < 2_000_000; hop++) {
            // spawnCount advances on every attempt, rejected ones included, and it is persisted.
            // So radii never reuse an index, even across restarts.
            int idx = ++spawnCount;
            // Pseudo-random azimuth from the hop counter — deterministic but
            // varied, so hops don't all end up in one direction.
            long h = idx * -7046029254386353131L;
            // The top 53 bits of the wrapped 64-bit product, divided by 2^53, give a fraction in
            // [0, 1), which is scaled to a full turn.
            double angle = ((h >>> 11) / (double) (1L << 53)) * Math.PI * 2.0;
            // The radius grows by step for each issued index, and step is at least minDist. Points
            // on different rings are therefore at least minDist apart before rounding. With
            // minDist 5000 and step 5000: idx 1 gives 6000, idx 2 gives 11000, idx 3 gives 16000.
            long radius = minDist + 1_000L + (long) (idx - 1) * step;
            int x = (int) Math.round(Math.cos(angle) * radius);
            int z = (int) Math.round(Math.sin(angle) * radius);
            // farEnough is still needed because POINTS entries can be dragged along with a player
            // and may sit off their ring.
            if (farEnough(x, z, minDist)) return new int[]{x, z};
        }
        // Extremely unlikely; fall back to a fixed far corner so we at least
        // leave spawn.
        int r = minDist + step * Math.max(1, spawnCount);
        return new int[]{r, 0};
    }

    private static int minDist(MemoryLeakConfig cfg) {
        // A non-positive config value falls back to 5000. Anything below 256 is raised to 256, so
        // 100 becomes 256.
        return Math.max(256, cfg.fixedWorldMinSpawnDistance > 0
            ? cfg.fixedWorldMinSpawnDistance : 5_000);
    }

    private static boolean farEnough(int x, int z, int minDist) {
        if (Math.hypot(x, z) < minDist) return false;
        for (int[] p : POINTS) {
            if (Math.hypot((double) x - p[0], (double) z - p[1]) < minDist) return false;
        }
        return true;
    }

    // ---------- loot clearing ----------
    //
    // Two mechanisms:
    //  1) IMMEDIATE arrival purge (see relocate → clearLootAround):
    //     around the landing spot, empty every container whose loot table
    //     is not still pending.
    //  2) PERIODIC sweep (see sweepLoadedLoot): each tick, per player,
    //     walk a bounded neighbourhood of LOADED chunks and empty every
    //     container whose loot table is not still pending. Containers with
    //     a pending loot table are left untouched. Each chunk is swept only
    //     once per world directory.

    /** Radius (chunks) scanned around each player per sweep. */
    private static final int SWEEP_CHUNKS = 8;

    /** Keys of chunks already swept in the current world directory, so we
     *  don't keep touching them. Cleared when the world directory changes. */
    private static final Set<Long> CLEARED_CHUNKS = new HashSet<>();

    /** Empty containers whose vanilla lootTable is no longer pending,
     *  within a bounded distance of every player in {@code level}. Containers
     *  that still have a pending lootTable are kept as they are. */
    private static void sweepLoadedLoot(ServerLevel level) {
        final int R = SWEEP_CHUNKS;
        for (ServerPlayer p : level.players()) {
            int pcx = ((int) Math.floor(p.getX())) >> 4;
            int pcz = ((int) Math.floor(p.getZ())) >> 4;
            // This covers a 17×17 square (289 chunks) around each player. Overlapping
            // neighbourhoods are skipped through CLEARED_CHUNKS.
            for (int cx = pcx - R; cx <= pcx + R; cx++) {
                for (int cz = pcz - R; cz <= pcz + R; cz++) {
                    // cx fills the high 32 bits and cz the low 32. Masking cz stops a negative
                    // value from sign-extending over cx, so (1, -1) packs to 0x00000001FFFFFFFF.
                    long key = ((long) cx << 32) ^ (cz & 0xffffffffL);
                    if (CLEARED_CHUNKS.contains(key)) continue;
                    // hasChunk keeps the sweep from loading or generating chunks. Unloaded chunks
                    // stay unmarked and get swept once they are loaded.
                    if (!level.hasChunk(cx, cz)) continue;
                    try {
                        LevelChunk chunk = level.getChunk(cx, cz);
                        int boxes = 0, items = 0, kept = 0;
                        for (Object o : chunk.getBlockEntities().values()) {
                            if (!(o instanceof Container c)) continue;
                            // Spare containers whose vanilla lootTable
                            // hasn't been consumed yet.
                            if (hasPendingLoot(o)) {
                                kept++;
                                continue;
                            }
                            int size = c.getContainerSize();
                            for (int i = 0; i < size; i++) {
                                // Non-empty slots are counted for the log before being emptied.
                                if (!c.getItem(i).isEmpty()) items++;
                                c.setItem(i, ItemStack.EMPTY);
                            }
                            // A failure here is ignored because every slot was already set to
                            // EMPTY above.
                            try { c.clearContent(); } catch (Throwable ignored) {}
                            // Mark the block entity dirty so the emptied
                            // inventory is saved.
                            if (o instanceof BlockEntity be) {
                                be.setChanged();
                            }
                            boxes++;
                        }
                        // A chunk is marked only after all of it was processed. An exception skips
                        // this, so the chunk is retried next tick. Containers spared for pending
                        // loot are never revisited once their chunk is marked.
                        CLEARED_CHUNKS.add(key);
                        if (items > 0 || kept > 0) {
                            MemoryLeak.devLog("[MemoryLeak] loot-sweep: emptied "
                                + items + " stack(s) from " + boxes
                                + " container(s), kept " + kept
                                + " untouched loot container(s) in chunk " + cx + "," + cz + ".");
                        }
                    } catch (Throwable t) {
                        MemoryLeak.devLog("[MemoryLeak] loot-sweep: chunk " + cx + "," + cz + " failed: " + t);
                    }
                }
            }
        }
    }

    /** Empty every container without a pending lootTable within
     *  {@code radius} blocks horizontally of the given point, from 8 below
     *  to 6 above it. */
    private static void clearLootAround(ServerLevel level, int cx, int cy, int cz, int radius) {
        if (radius <= 0) return;
        int yLow = cy - 8;
        int yHigh = cy + 6;
        // This scans (2r+1)² columns over 15 layers, e.g. radius 16 gives 33·33·15 = 16,335 block
        // lookups.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int y = yLow; y <= yHigh; y++) {
                    BlockPos pos = new BlockPos(cx + dx, y, cz + dz);
                    BlockEntity be = level.getBlockEntity(pos);
                    if (!(be instanceof Container c) || hasPendingLoot(be)) continue;
                    int size = c.getContainerSize();
                    for (int i = 0; i < size; i++) {
                        c.setItem(i, ItemStack.EMPTY);
                    }
                    be.setChanged();
                }
            }
        }
    }

    /** True if the BlockEntity still HAS a vanilla lootTable ref that
     *  hasn't been consumed. Read reflectively. Null / missing method /
     *  failure => treat as no pending loot, so that any ordinary
     *  (non-vanilla-loot) container is still forced empty. */
    private static boolean hasPendingLoot(Object be) {
        try {
            // getMethod finds only public methods. A missing method or any failure counts as no
            // pending loot, so the container is emptied.
            Method m = be.getClass().getMethod("getLootTable");
            return m.invoke(be) != null;
        } catch (Throwable ignored) { return false; }
    }

    /** Read our origin meta file to see whether this level is an APP-MADE
     *  copy of the reference world. */
    private static boolean readIsCopy(Path worldDir) {
        if (worldDir == null) return false;
        try {
            Path m = worldDir.resolve("memoryleak_world_origin.txt");
            if (!Files.exists(m)) return false;
            String s = Files.readString(m).trim();
            // After trimming, the file must hold exactly this marker. A null directory or a
            // missing, unreadable or different file means no copy, so loot is never cleared there.
            return "copied-from-snapshot".equals(s);
        } catch (Throwable t) {
            return false;
        }
    }

    // ---------- persistence ----------

    private static Path file() {
        return FabricLoader.getInstance().getGameDir().resolve("memoryleak").resolve("fixed_world.txt");
    }

    private static void load() {
        // loaded is set first, so a failed read is not retried and the class starts from empty
        // lists.
        loaded = true;
        // Log the canonical seed so the fixed "own" world's seed is visible.
        MemoryLeak.devLog("[MemoryLeak] Fixed world active: canonical (own) seed = " + CanonicalSeed.get());
        try {
            Path f = file();
            if (!Files.exists(f)) return;
            // Lines other than count= and point= are ignored. A malformed number only skips its
            // own line.
            for (String line : Files.readAllLines(f)) {
                line = line.trim();
                if (line.startsWith("point=")) {
                    String[] xz = line.substring("point=".length()).trim().split(",");
                    if (xz.length == 2) {
                        try { POINTS.add(new int[]{Integer.parseInt(xz[0].trim()), Integer.parseInt(xz[1].trim())}); }
                        catch (Exception ignored) {}
                    }
                } else if (line.startsWith("count=")) {
                    try { spawnCount = Integer.parseInt(line.substring("count=".length()).trim()); }
                    catch (Exception ignored) {}
                }
            }
        } catch (Throwable t) {
            MemoryLeak.LOGGER.warn("[MemoryLeak] fixed-world load failed: " + t);
        }
    }

    private static void persist() {
        try {
            Path f = file();
            List<String> lines = new ArrayList<>();
            // This is the format load() reads: one count line, then one point per line in issue
            // order. curPointIdx is not stored.
            lines.add("count=" + spawnCount);
            for (int[] p : POINTS) lines.add("point=" + p[0] + "," + p[1]);
            AtomicFileWriter.writeLines(f, lines);
        } catch (Throwable t) {
            MemoryLeak.LOGGER.warn("[MemoryLeak] fixed-world persist failed: " + t);
        }
    }

    // --- reloc persistence keyed to the world root directory ---
    private static Path relocFile(Path worldDir) {
        // A null world root turns off per-world relocation persistence, since loadReloc and
        // persistReloc both return early.
        return worldDir == null ? null : worldDir.resolve("memoryleak_relocated.txt");
    }
    private static void loadReloc(Path worldDir) {
        Path f = relocFile(worldDir);
        if (f == null || !Files.exists(f)) return;
        try {
            for (String line : Files.readAllLines(f)) {
                line = line.trim();
                if (line.isEmpty()) continue;
                try { RELOCATED.add(UUID.fromString(line)); } catch (Exception ignored) {}
            }
        } catch (Throwable t) {
            MemoryLeak.LOGGER.warn("[MemoryLeak] fixed-world reloc load failed: " + t);
        }
    }
    private static void persistReloc(Path worldDir) {
        Path f = relocFile(worldDir);
        if (f == null) return;
        try {
            List<String> lines = new ArrayList<>();
            for (UUID id : RELOCATED) lines.add(id.toString());
            AtomicFileWriter.writeLines(f, lines);
        } catch (Throwable t) {
            MemoryLeak.LOGGER.warn("[MemoryLeak] fixed-world reloc persist failed: " + t);
        }
    }
}
