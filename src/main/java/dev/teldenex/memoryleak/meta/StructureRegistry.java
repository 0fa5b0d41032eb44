package dev.teldenex.memoryleak.meta;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * A bounded buffer of recently recorded MemoryLeak structure origins, with nearest and
 * radius-count lookups per dimension.
 *
 * Deliberately tiny + lossy (cap 400 across all dims, oldest evicted).
 */
public final class StructureRegistry {
    private StructureRegistry() {}

    private static final int MAX = 400;

    /** Recorded structure origin. */
    public static final class Entry {
        public final ResourceKey<Level> dimension;
        public final BlockPos pos;
        public final String kind;   // free text
        Entry(ResourceKey<Level> d, BlockPos p, String k) { dimension = d; pos = p; kind = k; }
    }

    private static final Deque<Entry> ENTRIES = new ArrayDeque<>();

    /** Record a new structure origin. No-op on failure. */
    public static synchronized void record(ServerLevel level, BlockPos pos, String kind) {
        try {
            ENTRIES.addLast(new Entry(level.dimension(), pos.immutable(), kind));
            while (ENTRIES.size() > MAX) ENTRIES.removeFirst();
        } catch (Throwable ignored) {}
    }

    /** Nearest recorded structure to {@code from} in the same dimension, or null. */
    public static synchronized Entry nearest(ServerLevel level, BlockPos from) {
        ResourceKey<Level> dim = level.dimension();
        Entry best = null;
        double bestSq = Double.MAX_VALUE;
        for (Entry e : ENTRIES) {
            if (!e.dimension.equals(dim)) continue;
            double sq = from.distSqr(e.pos);
            if (sq < bestSq) { bestSq = sq; best = e; }
        }
        return best;
    }

    /** Number of recorded structures currently buffered. */
    public static synchronized int count() { return ENTRIES.size(); }

    /** Count of recorded structures in {@code level} within Euclidean {@code radius} of {@code from}. */
    public static synchronized int countNear(ServerLevel level, BlockPos from, double radius) {
        ResourceKey<Level> dim = level.dimension();
        int n = 0;
        double r2 = radius * radius;
        for (Entry e : ENTRIES) {
            if (!e.dimension.equals(dim)) continue;
            if (from.distSqr(e.pos) <= r2) n++;
        }
        return n;
    }

    /** Copy of the current entries. */
    public static synchronized List<Entry> snapshot() { return new ArrayList<>(ENTRIES); }
}
