package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.daemon.DaemonEntity;
import dev.teldenex.memoryleak.registry.ModEntities;
import dev.teldenex.memoryleak.registry.ModNetworking;
import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.world.IntegrityManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

/**
 * The {@code server_temple} structure. Entering it starts the heartbeat ritual,
 * drains integrity while the player stays inside, and manifests hostile daemon
 * guardians beside the player.
 *
 * <p>After the temple kills a player (and while any temple player is dead or
 * dying), guardians stop spawning for a grace window and standing guardians
 * dissolve.
 */
public final class ServerTemple {
    private ServerTemple() {}

    /**
     * Chunk keys manually whitelisted as temple territory via {@code /ml temple}
     * until a server restart. Lets the guardian ritual be triggered anywhere
     * without a generated structure.
     */
    public static final Set<Long> MANUAL_TEMPLES = new HashSet<>();
    /** The chunks {@code /ml temple} itself whitelisted: they count even within {@link #SPAWN_SAFE_RADIUS}. */
    private static final Set<Long> FORCED_TEMPLES = new HashSet<>();

    /** Players currently inside the temple. */
    private static final Set<UUID> INSIDE = new HashSet<>();
    /**
     * Per-player ticks left before another guardian may manifest. It counts down every call, even
     * while the player is outside the temple.
     */
    private static final Map<UUID, Integer> SPAWN_CD = new HashMap<>();
    /**
     * Keys of 32-block cells already recorded. Nothing in this class clears it, so each cell is
     * recorded once per server run.
     */
    private static final Set<Long> RECORDED = new HashSet<>();
    // Death grace (recent kill): suspends guardian manifestation for that player.
    private static final Map<UUID, Integer> GRACE = new HashMap<>();
    /**
     * Health seen on the previous in-temple tick. It is only updated while the player is inside.
     */
    private static final Map<UUID, Float> LAST_HP = new HashMap<>();
    /** Server guardians manifested by the temple — retired when the temple empties. */
    private static final Set<UUID> GUARDIANS = new HashSet<>();
    /** Consecutive ticks with nobody in the temple — guardians dissolve after a beat, not instantly. */
    private static int emptyTicks = 0;

    // Countdown gates for the integrity drain, ambient audio and distortion effects.
    private static int drainCd = 0;
    private static int ambientCd = 0;
    private static int distortCd = 0;

    /** Horizontal block radius around the world spawn inside which the temple is suspended (not a /ml temple one). */
    private static final int SPAWN_SAFE_RADIUS = 1024;

    /**
     * Countdowns assume one call per server tick, so seconds from the config are multiplied by 20.
     */
    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.serverTemple) return;
        ServerLevel level = server.overworld();

        // ---- clocks + death-grace bookkeeping ----
        for (var e : SPAWN_CD.entrySet()) if (e.getValue() > 0) e.setValue(e.getValue() - 1);
        for (var e : GRACE.entrySet()) if (e.getValue() > 0) e.setValue(e.getValue() - 1);
        // Pre-decrement, then act when it reaches zero or below. All three start at 0, so the
        // first call fires every beat. The reload happens after the player loop, so every player
        // shares the same beat.
        boolean doDrain = --drainCd <= 0;
        boolean doAmbient = --ambientCd <= 0;
        boolean doDistort = --distortCd <= 0;

        Set<UUID> nowInside = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != level) continue;
            if (!insideTemple(level, player.blockPosition())) continue;
            BlockPos at = player.blockPosition();
            // Chunk X goes in the high 32 bits and chunk Z in the low 32 bits. The & binds tighter
            // than ^, so only Z is masked and a negative Z cannot sign-extend into X. Block (-17,
            // 40) gives chunk (-2, 2), key 0xFFFFFFFE00000002. This must match the keys built in
            // insideTemple and forceTempleHere.
            long chunk = (((long) (at.getX() >> 4)) << 32) ^ (at.getZ() >> 4) & 0xffffffffL;
            // The spawn-area exemption is bypassed only by chunks that /ml temple forced, not by
            // every MANUAL_TEMPLES entry.
            if (!FORCED_TEMPLES.contains(chunk) && nearWorldSpawn(level, at)) continue;

            UUID id = player.getUUID();
            nowInside.add(id);

            // Entering immediately onsets the heartbeat ritual.
            if (!INSIDE.contains(id)) {
                // INSIDE still holds last tick's players here, so this runs only on the tick a
                // player enters.
                try {
                    level.playSound(null, player.blockPosition(),
                            ModSounds.RITUAL_HEARTBEAT,
                            SoundSource.AMBIENT, 1.0F, 0.5F);
                    ModNetworking.sendDebugTrigger(player, 4, 0);
                } catch (Throwable ignored) { /* guarded */ }
            }

            // Record each 32-block cell of the temple once.
            BlockPos pp = player.blockPosition();
            // Same packing as the chunk key but with 32-block cells. For example, x=100 gives cell
            // 3.
            long cell = (((long) (pp.getX() >> 5)) << 32) ^ (pp.getZ() >> 5) & 0xffffffffL;
            // add returns false for a cell already seen, which suppresses repeat records.
            if (RECORDED.add(cell)) {
                try {
                    StructureRegistry.record(level, pp, "server_temple");
                } catch (Throwable ignored) { /* guarded */ }
                MemoryLeak.devLog("[MemoryLeak] server-temple: player inside temple at " + pp + ".");
            }

            // Psychological beats only — no permanent block changes.
            if (doAmbient) {
                level.playSound(null, pp,
                        ModSounds.STRUCTURE_RITUAL_ECHO,
                        SoundSource.AMBIENT, 0.6F, 0.7F);
            }
            if (doDistort) {
                try {
                    ModNetworking.sendDebugTrigger(player, 4, 0);
                } catch (Throwable ignored) { /* guarded */ }
            }

            // In-temple integrity drain; lower integrity scales it up to double.
            if (doDrain) {
                try {
                    // Integrity 100 or above gives 1.0, 40 gives 1.6, and 0 gives 2.0. A negative
                    // configured drain is clamped to 0, so this never adds integrity.
                    double mult = 1.0 + Math.max(0, 100 - integrity) / 100.0;
                    IntegrityManager.state(level).addIntegrity(-Math.max(0, cfg.serverTempleIntegrityDrain) * mult);
                } catch (Throwable ignored) { /* best-effort */ }
            }

            // ---- death detection → grace window ----
            float hp = player.getHealth();
            // The default is the current health, so a player first seen already dead is not
            // treated as a fresh death.
            float prevHp = LAST_HP.getOrDefault(id, hp);
            LAST_HP.put(id, hp);
            // This is true only on the tick health crosses from positive to dead. The next tick
            // prevHp is at most 0, so it fires once per death.
            boolean justDied = prevHp > 0f && (hp <= 0f || player.isDeadOrDying());
            if (justDied) {
                // Start the grace window and dissolve standing guardians.
                GRACE.put(id, Math.max(1, cfg.serverTempleGraceSeconds) * 20);
                // This dissolves every tracked guardian, not only those near this player.
                retireGuardians(server);
            }

            // ---- guardian manifestation (rate-limited, never under grace/death) ----
            int maxAlive = Math.max(1, cfg.daemonMaxPerTemple);
            // Deep substrate floor → the temple spawns more guardians to throw at you.
            if (integrity < 8.0) maxAlive += 1;
            // The count box extends R+24 blocks, so with the minimum R of 8 it reaches 32 blocks
            // out. It counts every DaemonEntity there, not only temple guardians.
            double R = Math.max(8, cfg.serverTempleRadius);
            boolean calm = (GRACE.getOrDefault(id, 0) > 0) || player.isDeadOrDying();
            int cd = SPAWN_CD.getOrDefault(id, 0);
            if (!calm && cd <= 0 && countDaemons(level, pp, R + 24) < maxAlive) {
                spawnDaemon(level, player);
                // The cooldown is set after any attempt, even one that fails inside spawnDaemon.
                // The floor is 15 s, which is 300 ticks.
                SPAWN_CD.put(id, Math.max(15, cfg.serverTempleGuardianCooldownSeconds) * 20);
            }
        }
        // Replacing the set means a player who leaves and comes back hears the entry heartbeat
        // again.
        INSIDE.clear();
        INSIDE.addAll(nowInside);

        // Temple emptied for a beat → dissolve standing guardians so they never
        // follow the player home. Requires sustained emptiness (60 ticks) so a
        // brief absence doesn't instantly dismiss a standing guardian.
        if (nowInside.isEmpty()) {
            emptyTicks++;
            // 60 ticks is about 3 seconds at 20 ticks per second. After a retirement GUARDIANS is
            // empty, so this does not repeat every tick.
            if (emptyTicks >= 60 && !GUARDIANS.isEmpty()) retireGuardians(server);
        } else {
            emptyTicks = 0;
        }

        if (doDrain) drainCd = 40;
        // nextInt is exclusive, so ambient waits 120–239 ticks and distortion waits 200–399.
        if (doAmbient) ambientCd = 120 + level.getRandom().nextInt(120);
        if (doDistort) distortCd = 200 + level.getRandom().nextInt(200);
    }

    /**
     * Manually whitelist the 3×3 chunks around the player as temple territory
     * (until restart) and summon a guardian — the /ml temple path, testable
     * on any world/seed without a generated structure.
     */
    public static void forceTempleHere(ServerLevel level, ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        // whitelist this chunk + neighbours so the guardian can manifest here
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            // Same key layout as in tick, offset by -1..1 chunks to cover a 3×3 area.
            long ck = (((long) ((pos.getX() >> 4) + dx)) << 32) ^ (((pos.getZ() >> 4) + dz)) & 0xffffffffL;
            MANUAL_TEMPLES.add(ck);
            FORCED_TEMPLES.add(ck);
        }
        try {
            level.playSound(null, pos, ModSounds.RITUAL_HEARTBEAT,
                    SoundSource.AMBIENT, 1.0F, 0.5F);
            ModNetworking.sendDebugTrigger(player, 4, 0);
        } catch (Throwable ignored) { /* guarded */ }
        // Marking the player inside stops the next tick from replaying the entry heartbeat.
        INSIDE.add(player.getUUID());
        spawnDaemon(level, player);
        // A fixed 200 ticks (10 s), below the 15 s floor tick applies.
        SPAWN_CD.put(player.getUUID(), 200);
        MemoryLeak.devLog("[MemoryLeak] /ml temple: forced temple + guardian at " + pos);
    }

    private static boolean insideTemple(ServerLevel level, BlockPos pos) {
        // /ml temple whitelist short-circuit (works with no generated structure)
        long chunk = (((long) (pos.getX() >> 4)) << 32) ^ (pos.getZ() >> 4) & 0xffffffffL;
        // The whitelist is checked before the structure lookup, so no generated structure is
        // needed.
        if (MANUAL_TEMPLES.contains(chunk)) return true;
        try {
            ResourceKey<Structure> key =
                    ResourceKey.create(Registries.STRUCTURE, MemoryLeak.id("server_temple"));
            StructureStart start = level.structureManager().getStructureWithPieceAt(
                    pos, h -> h.is(key));
            // No piece at this position, or any exception, counts as outside.
            return start != null && start.isValid();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Dissolve all temple guardians (when the temple empties / after a death). */
    private static void retireGuardians(MinecraftServer server) {
        if (GUARDIANS.isEmpty()) return;
        for (UUID g : GUARDIANS) {
            // A guardian's UUID is looked up in every level, because it may no longer be in the
            // overworld.
            for (ServerLevel lvl : server.getAllLevels()) {
                try {
                    Entity ent = lvl.getEntity(g);
                    if (ent instanceof DaemonEntity d) d.discard();
                } catch (Throwable ignored) { /* best-effort */ }
            }
        }
        // UUIDs are cleared even for guardians that no level returned.
        GUARDIANS.clear();
    }

    /**
     * True if {@code pos} is within {@link #SPAWN_SAFE_RADIUS} blocks
     * (horizontally) of the world spawn position.
     *
     * <p>Fail-open: if the spawn can't be resolved, this returns false and the
     * temple behaves normally.
     */
    private static boolean nearWorldSpawn(ServerLevel level, BlockPos pos) {
        try {
            BlockPos spawn = readWorldSpawn(level);
            if (spawn == null) return false;
            int dx = pos.getX() - spawn.getX();
            int dz = pos.getZ() - spawn.getZ();
            // The arithmetic is done in long, because squaring a coordinate near the world border
            // overflows int. 1024² = 1,048,576, and the strict < means exactly 1024 blocks away is
            // outside.
            return (long) dx * dx + (long) dz * dz < (long) SPAWN_SAFE_RADIUS * SPAWN_SAFE_RADIUS;
        } catch (Throwable ignored) {
            return false; // unresolved -> temple triggers as usual
        }
    }

    /**
     * Reflectively resolve the current world-spawn block: looks for a no-arg
     * BlockPos getter whose name contains "spawn", first on the level, then on
     * its level data. Returns null if neither resolves.
     */
    private static BlockPos readWorldSpawn(ServerLevel level) {
        // The level is tried first, and only then its level data.
        BlockPos p = invokeSpawnGetter(level);
        if (p != null) return p;
        try {
            Object ld = level.getLevelData();
            if (ld == null) return null;
            return invokeSpawnGetter(ld);
        } catch (Throwable t) {
            return null;
        }
    }

    private static BlockPos invokeSpawnGetter(Object target) {
        // getMethods includes inherited public methods and has no defined order, so which matching
        // getter wins is not fixed.
        for (Method m : target.getClass().getMethods()) {
            if (m.getParameterCount() != 0) continue;
            // isAssignableFrom also accepts BlockPos subclasses as return types.
            if (!BlockPos.class.isAssignableFrom(m.getReturnType())) continue;
            String n = m.getName().toLowerCase();
            if (!n.contains("spawn")) continue;
            try {
                Object r = m.invoke(target);
                if (r instanceof BlockPos bp) return bp;
            } catch (Throwable ignored) {
                // try the next candidate
            }
        }
        return null;
    }

    private static int countDaemons(ServerLevel level, BlockPos center, double r) {
        // AABB(center) is the one-block box. Inflating it by r on every side gives a cube 2r+1
        // wide, not a sphere.
        AABB box = new AABB(center).inflate(r);
        return level.getEntitiesOfClass(DaemonEntity.class, box, e -> true).size();
    }

    private static void spawnDaemon(ServerLevel level, ServerPlayer player) {
        try {
            MemoryLeak.devLog("[MemoryLeak] server-temple: attempting guardian spawn near " + player.getName().getString() + " at " + player.blockPosition());
            DaemonEntity d = ModEntities.DAEMON.create(level, EntitySpawnReason.EVENT);
            // Guard against create returning null, which aborts this attempt before anything is
            // placed.
            if (d == null) {
                MemoryLeak.LOGGER.warn("[MemoryLeak] server-temple: DAEMON.create returned null!");
                return;
            }
            
            // Find a safe spawn location (not in block)
            BlockPos spot = findSafeSpawn(level, player);
            MemoryLeak.devLog("[MemoryLeak] server-temple: found spawn spot: " + spot);
            
            // Set the home position so daemon tries to stay near here
            d.setHome(spot);
            // The +0.5 centres the guardian on the block, and it faces the same way as the player.
            d.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, player.getYRot(), 0f);
            boolean added = level.addFreshEntity(d);
            MemoryLeak.devLog("[MemoryLeak] server-temple: addFreshEntity returned: " + added);
            if (added) {
                level.playSound(null, d.blockPosition(),
                        ModSounds.GLITCH_SYSTEM_SWEEP, SoundSource.HOSTILE, 0.9F, 0.6F);
                // Only guardians actually added are tracked for retirement.
                GUARDIANS.add(d.getUUID());
                MemoryLeak.devLog("[MemoryLeak] server-temple: spawned guardian successfully at " + spot);
            } else {
                MemoryLeak.LOGGER.warn("[MemoryLeak] server-temple: addFreshEntity failed (returned false)");
            }
        } catch (Throwable t) {
            MemoryLeak.LOGGER.warn("[MemoryLeak] server-temple: spawn exception: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Find a safe spawn position near the player that isn't inside a block.
     * Tries offsets on rings of several radii and heights, accepting a spot with
     * air at feet and head and a solid block below. Returns the player's pos if
     * no safe spot is found.
     */
    private static BlockPos findSafeSpawn(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        // Radii 2–4 are tried first, then 1 and 5 as fallbacks.
        int[] radii = {2, 3, 4, 1, 5};
        for (int r : radii) {
            for (int a = 0; a < 8; a++) {
                double ang = a * Math.PI / 4.0;
                // Eight directions at 45° steps. At radius 2 a diagonal rounds 1.41 to 1, giving
                // offset (1, 1).
                int ox = (int) Math.round(Math.cos(ang) * r);
                int oz = (int) Math.round(Math.sin(ang) * r);
                // dy runs from +1 down to -3, so higher spots are preferred.
                for (int dy = 1; dy >= -3; dy--) {
                    BlockPos feet = base.offset(ox, dy, oz);
                    if (isStandable(level, feet)) return feet;
                }
            }
        }
        // If no spot qualifies, this is the player's own position.
        return base;
    }

    private static boolean isStandable(ServerLevel level, BlockPos feet) {
        try {
            // Standable means air at feet and head, and any non-air block below.
            return level.getBlockState(feet).isAir()
                    && level.getBlockState(feet.above()).isAir()
                    && !level.getBlockState(feet.below()).isAir();
        } catch (Throwable t) {
            return false;
        }
    }
}
