/*
 * Stores one long seed in a text file under the game directory. The seed is read lazily once and
 * cached, and it is written only when nothing is stored yet. Both public methods lock on the
 * class, so the check in captureIfAbsent and its write cannot interleave.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.MemoryLeak;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class CanonicalSeed {
    private CanonicalSeed() {}

    private static volatile Long cached = null;
    /**
     * Once true, get() returns cached without touching the disk, even when cached is null.
     */
    private static volatile boolean loaded = false;

    private static Path file() {
        return FabricLoader.getInstance().getGameDir().resolve("memoryleak").resolve("canonical_seed.txt");
    }

    public static synchronized Long get() {
        if (loaded) return cached;
        // Set before reading, so a missing, empty or unparsable file is not retried, and get()
        // keeps returning null.
        loaded = true;
        try {
            Path f = file();
            if (Files.exists(f)) {
                String s = Files.readString(f).trim();
                if (!s.isEmpty()) cached = Long.parseLong(s);
            }
        } catch (Throwable t) {
            MemoryLeak.devLog("[MemoryLeak] canonical-seed read failed: " + t);
            cached = null;
        }
        return cached;
    }

    public static synchronized void captureIfAbsent(long seed) {
        // Long.MIN_VALUE is skipped, so it is never stored.
        if (seed == Long.MIN_VALUE) return;
        // The first stored seed wins, and any later seed is ignored.
        if (get() != null) return;
        try {
            Path f = file();
            Files.createDirectories(f.getParent());
            Files.writeString(f, Long.toString(seed));
            // Updating the cache here lets later get() calls return the new seed without rereading
            // the file.
            cached = seed;
            loaded = true;
            MemoryLeak.devLog("[MemoryLeak] canonical seed locked in: " + seed);
        } catch (Throwable t) {
            MemoryLeak.devLog("[MemoryLeak] canonical-seed write failed: " + t);
        }
    }
}
