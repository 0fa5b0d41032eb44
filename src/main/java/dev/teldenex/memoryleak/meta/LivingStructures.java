package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * LIVING STRUCTURES — spooky little events that fire AT the
 * remembered structure as players walk past, triggered by integrity.
 * Temporary torches undo themselves; signs are rewritten with lore text and
 * treated as diegetic dialogue only (no dialog box).
 *
 * Triggers (each picked randomly when a player is near a structure):
 *   1) FLICKERING — a torch spawns nearby and vanishes in ~1 s.
 *   2) SIGN LORE  — an existing nearby sign's text is replaced with a
 *                   short obituary.
 *   3) ALTAR ECHO — one-shot "appear and vanish" particles + sound
 *                   above the altar's diamond / sea-lantern top.
 *   4) CELLAR SCRAPE — scrape sound + sculk-charge pop near the cellar.
 *   5) PUFF — default fallback: a small smoke puff.
 *
 * Sounds are skipped when disabled in the config or when the sound is null;
 * the particle animation alone then carries the effect.
 */
public final class LivingStructures {

    private static int globalTick = 0;

    private static final double RANGE = 40.0; // max player distance from a structure to trigger events
    private static final Map<Long, Integer> COOLDOWN = new HashMap<>();

    /** Queued torch removals. */
    private static final class TempTorch {
        final ResourceKey<Level> dim;
        final BlockPos pos;
        final long removeAt;
        TempTorch(ResourceKey<Level> dim, BlockPos pos, long removeAt) {
            this.dim = dim; this.pos = pos; this.removeAt = removeAt;
        }
    }
    private static final List<TempTorch> TORCHES = new ArrayList<>();

    private LivingStructures() {}

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Removals run before the enable and integrity checks. That way queued torches still
        // vanish after the feature is turned off or integrity recovers.
        processTorchRemovals(server);
        if (!cfg.livingStructures) return;
        if (integrity > cfg.livingStructuresIntegrity) return;
        // Structures are scanned on every 10th qualifying tick.
        if (++globalTick % 10 != 0) return;

        for (ServerLevel level : server.getAllLevels()) tickLevel(level);
        // Past 512 keys the whole map is dropped, which resets every structure's cooldown at once.
        if (COOLDOWN.size() > 512) COOLDOWN.clear();
    }

    /** Debug: force one event on whatever structure the player is closest to. */
    public static boolean force(ServerLevel level, ServerPlayer player) {
        StructureRegistry.Entry e = StructureRegistry.nearest(level, player.blockPosition());
        // The nearest entry may sit in another dimension; events only run in the player's own.
        if (e == null || !e.dimension.equals(level.dimension())) return false;
        runEvent(level, player, e);
        return true;
    }

    // scan
    private static void tickLevel(ServerLevel level) {
        List<StructureRegistry.Entry> entries = StructureRegistry.snapshot();
        if (entries.isEmpty()) return;
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return;

        for (StructureRegistry.Entry e : entries) {
            if (!e.dimension.equals(level.dimension())) continue;
            ServerPlayer near = nearestPlayer(players, e.pos);
            if (near == null) continue;
            if (near.blockPosition().distSqr(e.pos) > RANGE * RANGE) continue;

            long key = e.pos.asLong();
            int cd = COOLDOWN.getOrDefault(key, 0);
            // The cooldown counts scans, not ticks, and only drops while a player is in range.
            // Example: 200–599 scans is 2000–5990 ticks of a player staying near.
            if (cd > 0) { COOLDOWN.put(key, cd - 1); continue; }
            // An off-cooldown structure in range has a 1-in-4 chance per scan.
            if (level.getRandom().nextInt(4) != 0) continue;
            COOLDOWN.put(key, 200 + level.getRandom().nextInt(400));
            runEvent(level, near, e);
        }
    }

    private static void runEvent(ServerLevel level, ServerPlayer player, StructureRegistry.Entry e) {
        // Decide what happens. Each branch is independent.
        boolean looking = isLookingAt(player, e.pos);

        // Randomly pick one of the five triggers. Roll must feel varied.
        double roll = level.getRandom().nextDouble();
        double distSq = player.blockPosition().distSqr(e.pos);

        // A torch is chosen only when the player is not looking, the roll is below 0.5, and no
        // pending temporary torch is within 8 blocks. It returns even if no spot is found, so that
        // event may show nothing.
        if (!looking && roll < 0.50 && !hasTorchNear(level, e.pos)) {
            flickerTorch(level, e.pos); return;
        }
        // Within 11 blocks and a roll below 0.8, a sign is tried. If no sign is found, the chain
        // falls through to the altar, the cellar, then smoke.
        if (distSq < 11 * 11 && roll < 0.80) {
            if (renameSign(level, e.pos, player.getScoreboardName())) return;
        }
        if (tryAltarEcho(level, e.pos)) return;
        if ("cellar".equals(e.kind)) { cellarScrape(level, e.pos); return; }
        // Default fallback — a single-blob smoke puff, no geometric ring.
        puffSmoke(level, e.pos);
    }

    // Effect 1
    private static void flickerTorch(ServerLevel level, BlockPos center) {
        BlockPos spot = findTorchSpot(level, center);
        if (spot == null) return;
        // Flag 3 sends a block update and syncs the change to clients.
        level.setBlock(spot, Blocks.TORCH.defaultBlockState(), 3);
        // The torch is removed 14–29 game ticks later.
        long removeAt = level.getGameTime() + 14 + level.getRandom().nextInt(16);
        // The position is stored in the queue, so it is kept as an immutable copy.
        TORCHES.add(new TempTorch(level.dimension(), spot.immutable(), removeAt));
        level.sendParticles(ParticleTypes.SMOKE,
                spot.getX() + 0.5, spot.getY() + 0.6, spot.getZ() + 0.5,
                2, 0.06, 0.06, 0.06, 0.0);
    }

    // Effect 2
    private static boolean renameSign(ServerLevel level, BlockPos center, String name) {
        BlockPos sign = findSign(level, center);
        if (sign == null) return false;
        // A null or empty name falls back to "YOU".
        String who = (name == null || name.isEmpty()) ? "YOU" : name;
        SignLore.writeText(level, sign, List.of("HERE LIES", who, "DO NOT", "REPEAT IT"));
        level.sendParticles(ParticleTypes.ASH,
                sign.getX() + 0.5, sign.getY() + 0.6, sign.getZ() + 0.5,
                6, 0.18, 0.12, 0.18, 0.01);
        return true;
    }

    // Effect 3
    private static boolean tryAltarEcho(ServerLevel level, BlockPos center) {
        BlockPos altar = findAltar(level, center);
        if (altar == null) return false;
        double x = altar.getX() + 0.5, y = altar.getY() + 1.05, z = altar.getZ() + 0.5;
        level.sendParticles(ParticleTypes.SOUL, x, y, z, 10, 0.25, 0.30, 0.25, 0.02);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 4, 0.20, 0.25, 0.20, 0.005);
        playStructureSound(level, altar, ModSounds.STRUCTURE_RITUAL_ECHO, 0.5f, 0.85f);
        return true;
    }

    // Effect 4
    private static void cellarScrape(ServerLevel level, BlockPos center) {
        level.sendParticles(ParticleTypes.SCULK_CHARGE_POP,
                center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5,
                2, 0.30, 0.20, 0.30, 0.0);
        playStructureSound(level, center, ModSounds.STRUCTURE_SCRAPE, 0.6f, 0.9f);
    }

    // Effect 5 (fallback) — single-blob smoke puff. No geometric footprint.
    private static void puffSmoke(ServerLevel level, BlockPos center) {
        level.sendParticles(ParticleTypes.SMOKE,
                center.getX() + 0.5, center.getY() + 1.4, center.getZ() + 0.5,
                3, 0.25, 0.20, 0.25, 0.004);
    }

    // sound plumbing
    /** Plays the given sound if it is non-null and structure sounds are enabled; no-op otherwise. */
    private static void playStructureSound(ServerLevel level, BlockPos pos, SoundEvent sound,
                                           float vol, float pitch) {
        if (!MemoryLeakConfig.get().structureSounds) return;
        if (sound == null) return;
        level.playSound(null, pos, sound, SoundSource.BLOCKS, vol, pitch);
    }

    // Torch schedule
    private static void processTorchRemovals(MinecraftServer server) {
        if (TORCHES.isEmpty()) return;
        Iterator<TempTorch> it = TORCHES.iterator();
        while (it.hasNext()) {
            TempTorch t = it.next();
            ServerLevel level = server.getLevel(t.dim);
            // If the dimension is no longer present, the entry is dropped without touching any
            // block.
            if (level == null) { it.remove(); continue; }
            if (level.getGameTime() < t.removeAt) continue;
            // Only a block that is still a torch is cleared, so anything placed over the spot is
            // left alone.
            if (level.getBlockState(t.pos).is(Blocks.TORCH)) {
                level.setBlock(t.pos, Blocks.AIR.defaultBlockState(), 3);
            }
            it.remove();
        }
    }

    /** Removes all pending temporary torches — leaves no residual torches behind. */
    public static void restoreAll(MinecraftServer server) {
        // Clears every queued torch now, whatever its removeAt time.
        for (TempTorch t : TORCHES) {
            ServerLevel level = server.getLevel(t.dim);
            if (level != null && level.getBlockState(t.pos).is(Blocks.TORCH)) {
                level.setBlock(t.pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        TORCHES.clear();
    }

    // helpers
    /** Returns true if a torch was placed within ~8 blocks (don't stack flickers). */
    private static boolean hasTorchNear(ServerLevel level, BlockPos center) {
        for (TempTorch t : TORCHES) {
            if (!t.dim.equals(level.dimension())) continue;
            // Only pending temporary torches count here, not ordinary torches in the world.
            if (t.pos.distSqr(center) < 8 * 8) return true;
        }
        return false;
    }

    private static BlockPos findTorchSpot(ServerLevel level, BlockPos center) {
        // Up to 24 random picks in a 7×7 area, 0–3 blocks above center; null if none is air over
        // solid ground.
        for (int attempt = 0; attempt < 24; attempt++) {
            int dx = level.getRandom().nextInt(7) - 3;
            int dz = level.getRandom().nextInt(7) - 3;
            int dy = level.getRandom().nextInt(4);
            BlockPos pos = center.offset(dx, dy, dz);
            if (!level.isLoaded(pos)) continue;
            if (!level.getBlockState(pos).isAir()) continue;
            if (!level.getBlockState(pos.below()).isSolidRender()) continue;
            return pos;
        }
        return null;
    }

    private static BlockPos findSign(ServerLevel level, BlockPos center) {
        // This is 6×11×11 = 726 positions, and the first sign in scan order wins, lowest layer
        // first.
        for (int dy = -1; dy <= 4; dy++) {
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (!level.isLoaded(pos)) continue;
                    if (level.getBlockEntity(pos) instanceof SignBlockEntity) {
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    private static BlockPos findAltar(ServerLevel level, BlockPos center) {
        // This is 6×13×13 = 1014 positions, and the first diamond block or sea lantern wins.
        for (int dy = -2; dy <= 3; dy++) {
            for (int dx = -6; dx <= 6; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (!level.isLoaded(pos)) continue;
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.DIAMOND_BLOCK) || state.is(Blocks.SEA_LANTERN)) return pos;
                }
            }
        }
        return null;
    }

    private static ServerPlayer nearestPlayer(List<ServerPlayer> players, BlockPos pos) {
        ServerPlayer best = null;
        double bestSq = Double.MAX_VALUE;
        for (ServerPlayer p : players) {
            double sq = p.blockPosition().distSqr(pos);
            // On a tie the earlier player in the list is kept.
            if (sq < bestSq) { bestSq = sq; best = p; }
        }
        return best;
    }

    private static boolean isLookingAt(ServerPlayer p, BlockPos pos) {
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getViewVector(1.0f).normalize();
        Vec3 to = new Vec3(pos.getX() + 0.5 - eye.x, pos.getY() + 1.0 - eye.y, pos.getZ() + 0.5 - eye.z);
        // An eye on top of the target counts as looking, which avoids normalizing a near-zero
        // vector.
        if (to.lengthSqr() < 0.0001) return true;
        // A dot product above 0.4 means within about 66° of the view direction.
        return to.normalize().dot(look) > 0.4;
    }
}
