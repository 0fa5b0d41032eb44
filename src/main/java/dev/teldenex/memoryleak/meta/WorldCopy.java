/*
 * Keeps a snapshot of one world's chunk and data folders under the game directory and seeds new
 * worlds from it. On server start it finds the world folder, either by reflection or as the newest
 * save. It then does one of three things: skips a world it has already marked, makes the world the
 * reference when no snapshot holds chunk files, or copies in snapshot files the world lacks. On
 * server stop it rebuilds the snapshot from the closing world through a staging folder and a
 * backup, then marks that world as the reference. The two hooks share state through a marker file
 * in each world and a file holding the reference world's path.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.util.AtomicFileWriter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public final class WorldCopy {

    private WorldCopy() {}

    /**
     * Both copy directions walk only these folders, so files at the world root such as level.dat
     * are never copied either way.
     */
    private static final String[] COPY_DIRS = {"dimensions", "data", "region", "entities", "poi", "DIM-1", "DIM1"};

    private static void log(String msg) {
        MemoryLeak.devLog("[MemoryLeak] " + msg);
    }

    private static Path mlDir() {
        return FabricLoader.getInstance().getGameDir().resolve("memoryleak");
    }

    private static Path snapshotDir() {
        return mlDir().resolve("canonical");
    }

    private static Path sourceMarker() {
        return mlDir().resolve("canonical_source.txt");
    }

    // ---------- world path resolution ----------

    static Path worldRoot(Object server) {
        // Without the preference, the reflected path wins whenever it resolves, even if it holds
        // no chunks.
        return worldRoot(server, false);
    }

    /**
     * @param preferData true = prefer a world that actually HAS chunks
     * (region/*.mca), checking the reflected world path first and then the
     * most recently used world under saves/.
     */
    static Path worldRoot(Object server, boolean preferData) {
        // Both candidates are resolved up front. With preferData, a reflected path without .mca
        // files loses to a newest save that has them. If neither has chunks, the order falls back
        // to reflected first, then the save.
        Path refl = reflectWorldPath(server);
        Path fallback = latestSaveDir();
        if (preferData) {
            if (hasRegion(refl)) return refl;
            if (hasRegion(fallback)) return fallback;
        }
        if (refl != null) return refl;
        return fallback;
    }

    private static Path reflectWorldPath(Object server) {
        try {
            // The class and method are looked up by name at runtime, so any failure (class absent,
            // no such method, invocation error) yields null rather than an exception.
            Class<?> lr = Class.forName("net.minecraft.world.level.storage.LevelResource");
            Object root = lr.getField("ROOT").get(null);
            Method m = server.getClass().getMethod("getWorldPath", lr);
            Object p = m.invoke(server, root);
            // A non-Path return counts as unresolved, so callers fall back to the saves folder.
            if (!(p instanceof Path path)) return null;
            return path.toAbsolutePath().normalize();
        } catch (Throwable e) {
            return null;
        }
    }

    private static Path latestSaveDir() {
        try {
            Path saves = FabricLoader.getInstance().getGameDir().resolve("saves");
            if (!Files.isDirectory(saves)) return null;
            try (Stream<Path> s = Files.list(saves)) {
                // Picks the world folder whose session.lock, or the folder itself, was modified
                // most recently.
                Path best = s.filter(Files::isDirectory)
                        .max(Comparator.comparingLong(WorldCopy::lockTime))
                        .orElse(null);
                return best == null ? null : best.toAbsolutePath().normalize();
            }
        } catch (Throwable e) {
            return null;
        }
    }

    private static long lockTime(Path dir) {
        try {
            Path lock = dir.resolve("session.lock");
            Path t = Files.exists(lock) ? lock : dir;
            return Files.getLastModifiedTime(t).toMillis();
        } catch (Throwable e) {
            // Long.MIN_VALUE ranks an unreadable folder below every readable one in the max
            // comparison.
            return Long.MIN_VALUE;
        }
    }

    /** True if a real world (chunk data) exists under {@code dir}. */
    private static boolean hasRegion(Path dir) {
        if (dir == null) return false;
        // Checks the root region folder first, then any folder named region up to six levels below
        // dimensions.
        if (containsMca(dir.resolve("region"))) return true;
        Path dims = dir.resolve("dimensions");
        if (Files.isDirectory(dims)) {
            try (Stream<Path> s = Files.walk(dims, 6)) {
                return s.anyMatch(p -> Files.isDirectory(p)
                        && p.getFileName() != null && "region".equals(p.getFileName().toString())
                        && containsMca(p));
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    private static boolean containsMca(Path regionDir) {
        if (regionDir == null || !Files.isDirectory(regionDir)) return false;
        try (Stream<Path> s = Files.list(regionDir)) {
            // The listing is not recursive, so only .mca files directly in this folder count.
            return s.anyMatch(p -> p.getFileName().toString().endsWith(".mca"));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Used only in a diagnostic warning, so errors become text instead of being thrown.
     */
    private static String listTop(Path dir) {
        if (dir == null) return "<null>";
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString())
                    .sorted().collect(Collectors.joining(", ", "[", "]"));
        } catch (Throwable e) {
            return "<unlistable: " + e + ">";
        }
    }

    // ---------- public hooks ----------

    public static void onServerStarting(Object server) {
        try {
            MemoryLeakConfig cfg = MemoryLeakConfig.get();
            // Only fixedWorldCopy decides this; fixedWorld appears in the log but does not affect
            // the choice.
            if (!cfg.fixedWorldCopy) {
                log("world-copy: disabled (fixedWorld=" + cfg.fixedWorld
                        + ", fixedWorldCopy=" + cfg.fixedWorldCopy + "); not copying.");
                return;
            }

            Path world = worldRoot(server);
            if (world == null) {
                MemoryLeak.LOGGER.warn("world-copy: could not resolve world directory; skipping copy.");
                return;
            }

            // The marker stays in the world folder, so its presence means this world was already
            // set up as a reference or as a copy.
            Path marker = world.resolve("memoryleak_world_origin.txt");
            boolean handled = Files.exists(marker);
            boolean haveSnap = hasRegion(snapshotDir());
            boolean worldHasChunks = hasRegion(world);
            String src = readStr(sourceMarker());
            String worldId = world.toAbsolutePath().normalize().toString();
            // The stop hook writes the same normalized absolute form into the source file, and
            // readStr trims it, so a plain string comparison identifies the reference world.
            boolean isReference = src != null && src.equals(worldId);

            log("world-copy: starting '" + world.getFileName() + "' -- handled=" + handled
                    + ", snapshotExists=" + haveSnap + ", worldHasChunks=" + worldHasChunks
                    + ", isReference=" + isReference + ".");

            // Either signal alone is enough to keep the snapshot from being copied onto the
            // reference or onto an already-seeded world.
            if (handled || isReference) {
                log("world-copy: '" + world.getFileName()
                        + "' is the reference / already initialised by Memory Leak; not copying onto it.");
                return;
            }

            // A snapshot counts as present only if it contains .mca files, so an empty or partial
            // snapshot folder makes this world the reference instead.
            if (!haveSnap) {
                writeStr(marker, "reference");
                writeStr(sourceMarker(), worldId);
                log("world-copy: no snapshot yet -> '" + world.getFileName()
                        + "' becomes the REFERENCE. Build here, CLOSE the world, then create a NEW world -- it will be a copy.");
                return;
            }

            // copyMissing never overwrites, so chunks the world generated before this ran are
            // kept, which is why a zero count gets a warning.
            int copied = copyMissing(snapshotDir(), world);
            // Written even when nothing was copied, so later starts of this world skip the copy
            // step.
            writeStr(marker, "copied-from-snapshot");
            if (copied == 0) {
                MemoryLeak.LOGGER.warn("world-copy: WARNING -- '" + world.getFileName()
                        + "' is NEW but copied 0 files. worldHasChunks=" + worldHasChunks
                        + "; if true, the spawn region was generated BEFORE this copy ran and "
                        + "could not be replaced. Snapshot: " + snapshotDir());
            } else {
                log("world-copy: '" + world.getFileName()
                        + "' is a NEW world -> copied " + copied + " files from the snapshot (all buildings included).");
            }
        } catch (Throwable t) {
            // Any failure is logged and never propagates into server startup.
            MemoryLeak.LOGGER.warn("world-copy: onServerStarting failed: " + t);
        }
    }

    public static void onServerStopped(Object server) {
        try {
            MemoryLeakConfig cfg = MemoryLeakConfig.get();
            if (!cfg.fixedWorldCopy) return;

            // Prefer a world that has chunk data.
            Path world = worldRoot(server, true);
            if (world == null) return;
            // The snapshot is only replaced from a world with chunk data, so closing an empty
            // world cannot wipe it.
            if (!hasRegion(world)) {
                MemoryLeak.LOGGER.warn("world-copy: closing world '" + world
                        + "' has no region/*.mca; contents=" + listTop(world)
                        + " -- snapshot left unchanged.");
                return;
            }

            int n = refreshSnapshot(world, snapshotDir());
            // Both markers are updated so the next start of this world treats it as the reference
            // and does not copy onto it.
            writeStr(sourceMarker(), world.toAbsolutePath().normalize().toString());
            writeStr(world.resolve("memoryleak_world_origin.txt"), "reference");
            log("world-copy: snapshot refreshed from the latest world '" + world.getFileName()
                    + "' (" + n + " files). Every NEW world will now wake up as a copy of this one.");
        } catch (Throwable t) {
            MemoryLeak.LOGGER.warn("world-copy: onServerStopped failed: " + t);
        }
    }

    // ---------- helpers ----------

    private static int copyMissing(Path snap, Path world) throws IOException {
        // A one-element array lets the lambda below increment the count, since it cannot assign a
        // local variable.
        final int[] count = {0};
        for (String d : COPY_DIRS) {
            Path from = snap.resolve(d);
            if (!Files.isDirectory(from)) continue;
            Path to = world.resolve(d);
            try (Stream<Path> walk = Files.walk(from)) {
                walk.filter(Files::isRegularFile).forEach(srcFile -> {
                    try {
                        Path rel = from.relativize(srcFile);
                        Path dst = to.resolve(rel);
                        // Existing files are skipped. Example: the snapshot has r.0.0.mca and
                        // r.1.0.mca, and the world already has r.0.0.mca, so only r.1.0.mca is
                        // copied and this folder adds 1.
                        if (Files.exists(dst)) return;
                        Files.createDirectories(dst.getParent());
                        Files.copy(srcFile, dst);
                        count[0]++;
                    } catch (Throwable e) {
                        MemoryLeak.LOGGER.warn("world-copy: skip " + srcFile.getFileName() + ": " + e);
                    }
                });
            }
        }
        return count[0];
    }

    private static int refreshSnapshot(Path world, Path snap) throws IOException {
        // Made absolute so a parent folder can be resolved for the staging and backup folders
        // beside the snapshot.
        Path absoluteSnap = snap.toAbsolutePath().normalize();
        Path parent = absoluteSnap.getParent();
        if (parent == null) {
            throw new IOException("Cannot resolve snapshot parent: " + snap);
        }
        Files.createDirectories(parent);

        // Staging sits in the same parent as the snapshot, so the later moves stay within one
        // folder.
        Path staging = Files.createTempDirectory(parent, "canonical-staging-");
        Path backup = parent.resolve(absoluteSnap.getFileName() + ".previous");
        boolean installed = false;
        try {
            int count = copySnapshotData(world, staging);
            // Aborting here leaves the current snapshot untouched; the finally block removes the
            // staging folder.
            if (count == 0) {
                throw new IOException("No world data was copied into the replacement snapshot");
            }

            // Order matters: clear the old backup, move the live snapshot aside, then move staging
            // into place. A failure in between leaves the backup for the catch block to restore.
            if (Files.exists(backup)) deleteRecursive(backup);
            if (Files.exists(absoluteSnap)) moveDirectory(absoluteSnap, backup);

            moveDirectory(staging, absoluteSnap);
            installed = true;

            // The backup is removed only after the new snapshot is in place; a cleanup failure is
            // logged, but the count is still returned.
            if (Files.exists(backup)) {
                try {
                    deleteRecursive(backup);
                } catch (IOException cleanupError) {
                    MemoryLeak.LOGGER.warn("world-copy: updated snapshot but kept previous backup: "
                            + cleanupError);
                }
            }
            return count;
        } catch (IOException error) {
            // Restores only when the old snapshot was moved aside and nothing replaced it, and
            // keeps a restore failure attached to the original error.
            if (!Files.exists(absoluteSnap) && Files.exists(backup)) {
                try {
                    moveDirectory(backup, absoluteSnap);
                } catch (IOException restoreError) {
                    error.addSuppressed(restoreError);
                }
            }
            throw error;
        } finally {
            // Runs on every failure path, including non-IO exceptions, so no half-built staging
            // folder is left behind.
            if (!installed && Files.exists(staging)) {
                try {
                    deleteRecursive(staging);
                } catch (IOException cleanupError) {
                    MemoryLeak.LOGGER.warn(
                            "world-copy: could not remove incomplete snapshot staging data: "
                                    + cleanupError);
                }
            }
        }
    }

    private static int copySnapshotData(Path world, Path snapshot) throws IOException {
        int count = 0;
        for (String d : COPY_DIRS) {
            Path from = world.resolve(d);
            if (!Files.isDirectory(from)) continue;

            Path to = snapshot.resolve(d);
            try (Stream<Path> walk = Files.walk(from)) {
                for (Iterator<Path> files = walk.filter(Files::isRegularFile).iterator();
                        files.hasNext(); ) {
                    Path srcFile = files.next();
                    Path rel = from.relativize(srcFile);
                    Path dst = to.resolve(rel);
                    Files.createDirectories(dst.getParent());
                    // Unlike copyMissing, any copy failure here aborts the whole refresh rather
                    // than skipping the file.
                    Files.copy(srcFile, dst, StandardCopyOption.REPLACE_EXISTING);
                    count++;
                }
            }
        }
        return count;
    }

    private static void moveDirectory(Path source, Path target) throws IOException {
        try {
            // Tries an atomic move first and falls back to a plain move only when the file system
            // cannot do atomic moves.
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(source, target);
        }
    }

    private static void deleteRecursive(Path root) throws IOException {
        if (!Files.exists(root)) return;
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            // In reverse order, a path comes before any path that is its prefix, so each file and
            // subfolder is deleted before the folder that holds it.
            paths = walk.sorted(Comparator.reverseOrder()).toList();
        }
        for (Path path : paths) {
            Files.deleteIfExists(path);
        }
    }

    private static String readStr(Path p) {
        try {
            // Trimmed so a trailing newline cannot break the equality check against the world
            // path.
            return Files.exists(p) ? Files.readString(p).trim() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    private static void writeStr(Path p, String v) {
        try {
            // Failures are only logged and the caller carries on, so a missed marker write can
            // make a later start treat the world as new.
            AtomicFileWriter.writeString(p, v);
        } catch (Throwable e) {
            MemoryLeak.LOGGER.warn("world-copy: could not write " + p.getFileName() + ": " + e);
        }
    }
}
