package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.world.IntegrityManager;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Corrupted-space teleports to the recorded first-player-death position:
 *
 * 1) BED-TO-FIRST-DEATH (server-side). Right-clicking any bed with the main hand teleports the
 *    player to the first-death position with a small chance, but only while the world is
 *    heavily corrupted (<= bedToFirstDeathIntegrity).
 *
 * 2) SPAWN-POINT ROLL (ambient, gated by spawnTeleport). While integrity is at or below
 *    spawnTeleportIntegrity, a player who moves may be snapped to the same anchor by chance,
 *    at most once per SNAP_COOLDOWN_MS.
 */
public final class SpaceCorruption {

    private SpaceCorruption() {}

    private static final Random RNG = new Random();
    private static final Map<UUID, Long> LAST_POS = new HashMap<>();
    /** Per-player last snap to first death (epoch ms) — caps how often the ambient roll teleports. */
    private static final Map<UUID, Long> LAST_SNAP = new HashMap<>();
    /** Min gap between ambient snap-teleports per player (~3 min). The bed trick is unaffected. */
    private static final long SNAP_COOLDOWN_MS = 3 * 60_000L;

    public static void register() {
        // (1) bed-to-first-death — server-side interaction check, main hand only
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            try {
                if (world.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
                if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
                MemoryLeakConfig cfg = MemoryLeakConfig.get();
                if (!cfg.bedToFirstDeath) return InteractionResult.PASS;

                ServerLevel level = (ServerLevel) world;
                BlockState state = level.getBlockState(hitResult.getBlockPos());
                if (!state.is(BlockTags.BEDS)) return InteractionResult.PASS;

                // only while the world is far gone
                double integ = IntegrityManager.getIntegrity(level.getServer());
                if (integ > cfg.bedToFirstDeathIntegrity) return InteractionResult.PASS;

                if (RNG.nextDouble() > cfg.bedToFirstDeathChance) return InteractionResult.PASS;

                WorldIntegrityState st = IntegrityManager.state(level);
                BlockPos first = st.getFirstDeathPos();
                if (first == null) return InteractionResult.PASS;

                sp.teleportTo(first.getX() + 0.5, first.getY() + 0.5, first.getZ() + 0.5);
                level.playSound(null, first.getX() + 0.5, first.getY() + 0.5, first.getZ() + 0.5,
                    ModSounds.GHOST_VANISH, SoundSource.HOSTILE, 0.8f, 0.7f);
                // don't consume the bed interaction
                return InteractionResult.PASS;
            } catch (Throwable ignored) { return InteractionResult.PASS; }
        });
    }

    /** Force a teleport to the first-death anchor (no bed click, no RNG). */
    public static boolean force(ServerLevel level, ServerPlayer player) {
        WorldIntegrityState st = IntegrityManager.state(level);
        BlockPos first = st.getFirstDeathPos();
        if (first == null) return false;
        player.teleportTo(first.getX() + 0.5, first.getY() + 0.5, first.getZ() + 0.5);
        level.playSound(null, first.getX() + 0.5, first.getY() + 0.5, first.getZ() + 0.5,
            ModSounds.GLITCH_STATIC, SoundSource.HOSTILE, 0.6f, 1.0f);
        return true;
    }

    /** Ambient spawn-roll teleport — gated by spawnTeleport and spawnTeleportIntegrity. */
    public static void tick(MinecraftServer server, double integ) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        try {
            if (!cfg.spawnTeleport || integ > cfg.spawnTeleportIntegrity) {
                if (!LAST_POS.isEmpty()) LAST_POS.clear();
                if (!LAST_SNAP.isEmpty()) LAST_SNAP.clear();
                return;
            }

            // Throttled ambient roll: only when a player actually moves, by a small chance, and
            // then at most once every SNAP_COOLDOWN_MS per player.
            for (ServerLevel level : server.getAllLevels()) {
                for (ServerPlayer p : level.players()) {
                    if (p.isSpectator()) continue;
                    long key = p.blockPosition().asLong();
                    Long prev = LAST_POS.put(p.getUUID(), key);
                    if (prev == null || prev == key) continue;

                    if (RNG.nextDouble() > cfg.spawnTeleportChance) continue;

                    long now = System.currentTimeMillis();
                    Long lastSnap = LAST_SNAP.get(p.getUUID());
                    if (lastSnap != null && (now - lastSnap) < SNAP_COOLDOWN_MS) continue;
                    LAST_SNAP.put(p.getUUID(), now);

                    WorldIntegrityState st = IntegrityManager.state(level);
                    BlockPos spawn = st.getFirstDeathPos();
                    if (spawn == null) continue;

                    p.teleportTo(spawn.getX() + 0.5, spawn.getY() + 0.5, spawn.getZ() + 0.5);
                    level.playSound(null, spawn.getX() + 0.5, spawn.getY() + 0.5, spawn.getZ() + 0.5,
                        ModSounds.GLITCH_STATIC, SoundSource.HOSTILE, 0.6f, 1.0f);
                }
            }
        } catch (Throwable ignored) {}
    }
}
