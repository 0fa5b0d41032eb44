package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.entity.nullmob.NullEntity;
import dev.teldenex.memoryleak.registry.ModEntities;
import dev.teldenex.memoryleak.rot.RotManager;
import dev.teldenex.memoryleak.rot.RotSync;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Per-player haunt events driven by world integrity and per-player cooldowns.
 *
 * <ul>
 *   <li><b>Watcher</b> — a Ghost bound to the player, spawned once integrity drops below 50.</li>
 *   <li><b>Null</b> — a Null bound to the player, spawned past the UNEASE phase; frequency
 *       scales with dread, severity with integrity.</li>
 *   <li><b>Tell</b> — below 60 integrity, a redstone torch, a sign or a rot patch appears
 *       near the player.</li>
 * </ul>
 */
public final class HauntManager {

    private static final Random RNG = new Random();

    private static final Map<UUID, Integer> tellCooldown = new HashMap<>();
    private static final Map<UUID, Integer> watcherCooldown = new HashMap<>();

    /** Per-player countdown until the next Null spawn attempt. */
    private static final Map<UUID, Integer> nullCooldown = new HashMap<>();
    private static final String[] MESSAGES = {"you should not be here", "i am still here", "it remembers you",
            "do not turn around", "too late", "i see you", "run", "help me", "0xDEADBEEF", "NULL", "behind you"};
    private HauntManager() {}

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Ticked before the metaEffects check and handed the enabled flag, so it still ticks when
        // meta effects are off.
        RareBuildBreach.tick(server, integrity, cfg.metaEffects && cfg.hauntEvents);
        if (!cfg.metaEffects) return;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // Creative and spectator players are skipped entirely, so their cooldowns freeze
                // until they return to another mode.
                if (player.isCreative() || player.isSpectator()) continue;

                maybeSpawnWatcher(level, player, cfg, integrity);
                maybeSpawnNull(level, player, cfg, integrity);

                // Only the tell needs hauntEvents. Watcher and Null spawning depend on their own
                // config flags.
                if (!cfg.hauntEvents || integrity >= 60.0) continue;
                maybeTell(level, player, integrity);
            }
        }
    }

    private static void maybeTell(ServerLevel level, ServerPlayer player, double integrity) {
        UUID id = player.getUUID();
        // The first sighting draws a start delay of 300–1499 ticks. From then on the stored value
        // counts down once per tick.
        int cd = tellCooldown.getOrDefault(id, 300 + RNG.nextInt(1200));
        if (cd > 0) { tellCooldown.put(id, cd - 1); return; }
        // A refused budget leaves the cooldown at 0, so the tell is retried every tick until the
        // governor allows it.
        if (!EventGovernor.allow(1, 7)) return; // global event budget
        float frac = (float) Math.min(1.0, (60.0 - integrity) / 60.0);
        // Integrity 30 gives frac 0.5, so next = 1500 + [0,2399] − 600 = 900–3299 ticks. At
        // integrity 0 the low end drops to 300 and is raised to 600.
        int next = 1500 + RNG.nextInt(2400) - (int) (1200f * frac);
        if (next < 600) next = 600;
        tellCooldown.put(id, next);
        spawnTell(level, player, integrity);
    }

    /** The Watcher — a Ghost bound to one player, spawned more often as integrity falls below 50. */
    private static void maybeSpawnWatcher(ServerLevel level, ServerPlayer player, MemoryLeakConfig cfg, double integrity) {
        if (!cfg.watcher) return;
        // At or above 50 the cooldown is not decremented, so it resumes where it stopped.
        if (integrity >= 50.0) return;
        UUID id = player.getUUID();
        int cd = watcherCooldown.getOrDefault(id, 600 + RNG.nextInt(1800));
        if (cd > 0) { watcherCooldown.put(id, cd - 1); return; }
        float frac = (float) Math.min(1.0, (50.0 - integrity) / 50.0);
        // Integrity 25 gives frac 0.5, so next = 2400 + [0,3599] − 1200 = 1200–4799 ticks. Near 0
        // the floor of 600 applies.
        int next = 2400 + RNG.nextInt(3600) - (int) (2400f * frac);
        if (next < 600) next = 600;
        watcherCooldown.put(id, next);
        // The cooldown is reset before this check, so an existing Watcher uses up the attempt and
        // the next try waits a full cooldown.
        if (hasWatcherFor(level, player)) return;
        spawnWatcher(level, player);
    }

    /** Spawns a Watcher bound to {@code player} right away. */
    public static void spawnWatcherNow(ServerLevel level, ServerPlayer player) {
        spawnWatcher(level, player);
    }

    private static void spawnWatcher(ServerLevel level, ServerPlayer player) {
        // A failed spawn is swallowed so one player's error never stops the loop over the
        // remaining players.
        try {
            BlockPos p = pickSpawnAround(level, player, 24.0, 16.0, Math.toRadians(100));
            if (p == null) return;
            GhostEntity watcher = ModEntities.GHOST.create(level, EntitySpawnReason.EVENT);
            if (watcher == null) return;
            double dx = player.getX() - (p.getX() + 0.5), dz = player.getZ() - (p.getZ() + 0.5);
            // Minecraft yaw looks along (−sin, cos), so atan2(−dx, dz) turns the spawned entity to
            // face the player.
            float faceYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            watcher.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, faceYaw, 0.0f);
            // Binding happens before the entity is added, so hasWatcherFor finds the owner from
            // the first tick.
            watcher.bindAsWatcher(player);
            level.addFreshEntity(watcher);
        } catch (Throwable ignored) {}
    }

    /**
     * The Null — only spawns past the CALM and UNEASE phases. Frequency scales with dread,
     * severity stage with integrity.
     */
    private static void maybeSpawnNull(ServerLevel level, ServerPlayer player, MemoryLeakConfig cfg, double integrity) {
        if (!cfg.nullMob) return;
        // Phase-gated: nothing happens during CALM or UNEASE.
        FearDirector.Phase phase = FearDirector.phase();
        // This check comes before the cooldown, so the Null countdown does not run during CALM or
        // UNEASE.
        if (phase == FearDirector.Phase.CALM || phase == FearDirector.Phase.UNEASE) return;
        float dread = FearDirector.dread();
        UUID id = player.getUUID();
        int cd = nullCooldown.getOrDefault(id, 1200 + RNG.nextInt(2400));
        if (cd > 0) { nullCooldown.put(id, cd - 1); return; }
        // Frequency ramps with dread.
        int base = 6000 - (int) (4800f * dread);
        if (base < 1200) base = 1200;
        // The floor keeps base positive, which nextInt requires.
        int next = base + RNG.nextInt(base);
        nullCooldown.put(id, next);
        if (hasNullFor(level, player)) return;
        // Severity stage: 0 default, 2 persistent, 3 hunter (chance-based).
        int stage = 0;
        // Hunter is tested first, so it wins over persistent when both thresholds match. A chance
        // of 0 skips the random draw.
        if (integrity <= cfg.nullHunterIntegrity && cfg.nullHunterChance > 0
                && RNG.nextDouble() < cfg.nullHunterChance) stage = 3;
        else if (integrity <= cfg.nullPersistentIntegrity) stage = 2;
        spawnNull(level, player, stage);
    }

    /** SERVER. True if a Null bound to this player is within 96 blocks of them. */
    private static boolean hasNullFor(ServerLevel level, ServerPlayer player) {
        UUID id = player.getUUID();
        // The inflated box is a cube, so 96 blocks applies per axis. A Null bound to this player
        // but farther away does not block a new spawn.
        AABB box = player.getBoundingBox().inflate(96);
        for (NullEntity n : level.getEntitiesOfClass(NullEntity.class, box)) {
            // Nulls without an owner never count.
            if (n.getOwnerUUID().filter(u -> u.equals(id)).isPresent()) return true;
        }
        return false;
    }

    /** SERVER. True if THIS player already has a Watcher within 96 blocks — so each player can hold
     *  their own Watcher instead of one global cap. */
    private static boolean hasWatcherFor(ServerLevel level, ServerPlayer player) {
        UUID id = player.getUUID();
        AABB box = player.getBoundingBox().inflate(96);
        for (GhostEntity g : level.getEntitiesOfClass(GhostEntity.class, box)) {
            if (g.isWatcher() && g.getOwnerUUID().filter(u -> u.equals(id)).isPresent()) return true;
        }
        return false;
    }

    /** Forces a Null to appear near the player now. */
    public static void spawnNullNow(ServerLevel level, ServerPlayer player) {
        spawnNull(level, player);
    }

    /** Forces a Null at a chosen severity stage. */
    public static void spawnNullStage(ServerLevel level, ServerPlayer player, int stage) {
        spawnNull(level, player, stage);
    }

    private static void spawnNull(ServerLevel level, ServerPlayer player) {
        spawnNull(level, player, 0);
    }

    private static void spawnNull(ServerLevel level, ServerPlayer player, int stage) {
        try {
            BlockPos p = pickSpawnAround(level, player, 18.0, 14.0, Math.toRadians(120));
            if (p == null) return;
            NullEntity nul = ModEntities.NULL.create(level, EntitySpawnReason.EVENT);
            if (nul == null) return;
            double dx = player.getX() - (p.getX() + 0.5), dz = player.getZ() - (p.getZ() + 0.5);
            float faceYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            nul.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, faceYaw, 0.0f);
            nul.bindToPlayer(player);
            // Stage 0 lets the entity derive its own stage. A positive stage overrides it.
            if (stage > 0) nul.forceStage(stage); else nul.syncStageNow();
            level.addFreshEntity(nul);
        } catch (Throwable ignored) { /* never break the manager */ }
    }

    /**
     * Spawn position roughly in the player's view: angled off the player's facing within
     * {@code spread} (radians), distance in {@code [minDist, minDist+extra]}, on ground near the
     * player's foot level and clear of other players. Returns null if 8 attempts found nothing.
     */
    private static BlockPos pickSpawnAround(ServerLevel level, ServerPlayer player,
                                            double minDist, double extra, double spread) {
        double yaw = Math.toRadians(player.getYRot());
        int baseY = player.blockPosition().getY();
        for (int attempt = 0; attempt < 8; attempt++) {
            // The angle lies within ±spread/2 of the facing. 100° for the Watcher means ±50°.
            double a = yaw + (RNG.nextDouble() - 0.5) * spread;
            double dist = minDist + RNG.nextDouble() * extra;
            // The same yaw convention as faceYaw, so the point lies ahead of the player.
            int tx = (int) Math.floor(player.getX() - Math.sin(a) * dist);
            int tz = (int) Math.floor(player.getZ() + Math.cos(a) * dist);
            BlockPos p = findGroundAt(level, tx, baseY, tz);
            // Keep the spawn away from other players.
            if (p != null && Bystanders.clearOfOthers(level, p, player)) return p;
        }
        return null;
    }

    /** First free, supported floor cell in a small vertical band around {@code baseY} at (x,z). */
    private static BlockPos findGroundAt(ServerLevel level, int x, int baseY, int z) {
        // Scanning from +5 down to −6 returns the highest free cell with solid ground under it in
        // a 12-block band.
        for (int dy = 5; dy >= -6; dy--) {
            BlockPos pos = new BlockPos(x, baseY + dy, z);
            // Unloaded cells are skipped so the probe never reads from unloaded chunks.
            if (!level.isLoaded(pos)) continue;
            if (level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.below()).isSolidRender()) {
                return pos;
            }
        }
        return null;
    }

    /** Forces a tell now. */
    public static void forceTell(ServerLevel level, ServerPlayer player, double integrity) {
        spawnTell(level, player, integrity);
    }

    /** Forces a sign near the player. */
    public static void forceSign(ServerLevel level, ServerPlayer player) {
        BlockPos base = findGroundNear(level, player.blockPosition());
        if (base != null) placeSign(level, base);
    }

    /** Forces a rot patch near the player. */
    public static void forceRot(ServerLevel level, ServerPlayer player) {
        BlockPos base = findGroundNear(level, player.blockPosition());
        if (base != null) rotPatch(level, base, 10.0);
    }

    /** Forces a build breach near the player. */
    public static void forceBreakHouse(ServerLevel level, ServerPlayer player) {
        RareBuildBreach.force(level, player);
    }

    /**
     * Leaves a small trace near the player: a redstone torch, a sign, or a rot patch.
     */
    private static void spawnTell(ServerLevel level, ServerPlayer player, double integrity) {
        BlockPos base = findGroundNear(level, player.blockPosition());
        if (base == null) return;
        // The two torch branches together give 44% torch, 32% sign and 24% rot.
        double roll = RNG.nextDouble();
        try {
            if (roll < 0.34) {
                placeTorch(level, base);
            } else if (roll < 0.66) {
                placeSign(level, base);
            } else if (roll < 0.9) {
                rotPatch(level, base, integrity);
            } else {
                placeTorch(level, base);
            }
        } catch (Throwable ignored) { /* never break the manager */ }
    }

    /** A passable, supported air cell near the player for a subtle block. */
    private static BlockPos findGroundNear(ServerLevel level, BlockPos around) {
        for (int i = 0; i < 12; i++) {
            int dx = RNG.nextInt(11) - 5;
            int dz = RNG.nextInt(11) - 5;
            // Each column is probed from two blocks above the player down to two below. There are
            // up to 12 random columns within ±5 on each axis.
            BlockPos col = around.offset(dx, 2, dz);
            for (int dy = 0; dy < 5; dy++) {
                BlockPos p = col.below(dy);
                BlockState at = level.getBlockState(p);
                BlockState below = level.getBlockState(p.below());
                if (at.isAir() && below.isSolidRender()) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Places a redstone torch. */
    private static void placeTorch(ServerLevel level, BlockPos pos) {
        level.setBlockAndUpdate(pos, Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    /** Places an oak sign and writes lore on it. */
    private static void placeSign(ServerLevel level, BlockPos pos) {
        level.setBlockAndUpdate(pos, Blocks.OAK_SIGN.defaultBlockState());
        SignLore.write(level, pos);
    }

    /**
     * Raises the rot stage of up to six solid blocks around {@code center}, capped by the
     * maximum stage allowed at the given integrity, and syncs the new stages.
     */
    private static void rotPatch(ServerLevel level, BlockPos center, double integrity) {
        var worldState = WorldIntegrityState.get(level);
        int maxStage = RotManager.maxStageForIntegrity(integrity);
        // This return also keeps nextInt(maxStage) below from receiving 0, which would throw.
        if (maxStage <= 0) return;
        boolean any = false;
        for (int i = 0; i < 6; i++) {
            // Offsets land on the layer under center, ±2 on x/z and ±1 on y. The same block can be
            // picked twice.
            BlockPos p = center.below().offset(
                    RNG.nextInt(5) - 2, RNG.nextInt(3) - 1, RNG.nextInt(5) - 2);
            BlockState state = level.getBlockState(p);
            if (state.isAir() || state.liquid() || !state.isSolidRender()) continue;
            int cur = worldState.rotStages.getOrDefault(p.asLong(), 0);
            // For maxStage 3 and cur 1, the raw result is 2–4, capped to 3. A block already at or
            // above maxStage is left unchanged, so stages never drop.
            int stage = Math.min(maxStage, cur + 1 + RNG.nextInt(maxStage));
            if (stage > cur) {
                worldState.rotStages.put(p.asLong(), stage);
                RotSync.syncStage(level, p, stage);
                any = true;
            }
        }
        // The state is marked dirty once, and only when a stage actually changed, so the save
        // records the new stages.
        if (any) worldState.setDirty();
    }

    /** Destroys 2–4 random solid blocks (no bedrock, no block entities) within a small box
     *  around {@code center}, dropping them as items. */
    private static void breakHouse(ServerLevel level, BlockPos center) {
        int want = 2 + RNG.nextInt(3);
        List<BlockPos> candidates = new ArrayList<>();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -2; dy <= 3; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    if (!level.isLoaded(p)) continue;
                    BlockState state = level.getBlockState(p);
                    if (state.isAir() || state.liquid() || !state.isSolidRender()) continue;
                    if (state.is(Blocks.BEDROCK) || state.hasBlockEntity()) continue;
                    candidates.add(p);
                }
            }
        }
        if (candidates.isEmpty()) return;
        Collections.shuffle(candidates, RNG);
        int n = Math.min(want, candidates.size());
        for (int i = 0; i < n; i++) {
            level.destroyBlock(candidates.get(i), true);
        }
    }
}
