package dev.teldenex.memoryleak.distortion;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.meta.ServerMetaHorror;
import dev.teldenex.memoryleak.registry.ModEntities;
import dev.teldenex.memoryleak.rot.RotManager;
import dev.teldenex.memoryleak.rot.RotSync;
import dev.teldenex.memoryleak.world.IntegrityManager;
import dev.teldenex.memoryleak.world.IntegrityMode;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Death mechanics:
 *
 * <ul>
 *   <li><b>Death seeds corruption</b> &mdash; when enabled and integrity is low
 *       enough, a death forces maximum rot on a few blocks around the death
 *       spot.</li>
 *   <li><b>Ghosts of you</b> &mdash; low-integrity deaths may spawn a ghost
 *       bound to the player at the death position (see {@link GhostEntity}).</li>
 *   <li><b>Death chunks / Distorted Blocks</b> &mdash; dying in a chunk can leave
 *       it distorted, weighted by deaths in that chunk and global integrity.</li>
 * </ul>
 *
 * <p>{@link IntegrityManager#onPlayerDeath} is notified of every death before
 * the death is recorded here.</p>
 */
public final class DistortionManager {

    private DistortionManager() {}

    public static void registerDeathHooks() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Only player deaths count; other living entities never reach the integrity, rot or
            // ghost logic.
            if (!(entity instanceof ServerPlayer player)) return;
            handleDeath(player, source);
            // This runs even when handleDeath returns early because every mechanic is disabled.
            ServerMetaHorror.onDeath(player, source);
        });
    }

    public static void tick(MinecraftServer server) {
    }

    public static void handleDeath(ServerPlayer player, DamageSource source) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (cfg.difficulty.allMechanicsDisabled()) return;
        ServerLevel level = player.level();
        WorldIntegrityState st = WorldIntegrityState.get(level);
        // IntegrityManager must see the death before recordDeath stores it, matching the order the
        // class docs promise.
        IntegrityManager.onPlayerDeath(player);
        BlockPos deathPos = player.blockPosition();
        long chunkKey = chunkKey(deathPos);
        int deathsHere = st.recordDeath(deathPos, chunkKey);

        seedDeathRot(level, st, deathPos, cfg);
        trySpreadCorruption(level, st, deathPos, chunkKey, deathsHere, cfg);
        trySpawnGhost(level, st, player, deathPos, cfg);
    }

    /**
     * Probabilistically marks the blocks around a death as Distorted (forced
     * heavy rot). Only happens below 70 integrity; the probability scales with
     * how often you died at this spot. On Hardcore it always triggers.
     */
    private static void trySpreadCorruption(ServerLevel level, WorldIntegrityState st, BlockPos deathPos,
                                            long chunkKey, int deathsHere, MemoryLeakConfig cfg) {
        if (!cfg.difficulty.distortedBlocksEnabled) return;
        if (st.getIntegrity() >= 70.0) return; // too healthy to show corruption
        boolean hardcore = cfg.difficulty == IntegrityMode.HARDCORE;
        if (!hardcore && st.deathsInChunk(chunkKey) < cfg.distortedMinChunkDeaths) return;

        // Chance grows linearly with deathsHere and is capped at 1.0. For example, 3 deaths × 0.2
        // gives 0.6.
        double chance = hardcore ? 1.0 : Math.min(1.0, deathsHere * cfg.distortedChancePerDeath);
        // Hard mode doubles the corruption chance per death.
        if (cfg.difficulty == IntegrityMode.HARD) chance = Math.min(1.0, chance * 2.0);
        // A chance of 1.0 always passes, since nextDouble() is below 1.0.
        if (level.getRandom().nextDouble() > chance) return;

        BlockPos base = deathPos;
        // When the player dies standing in air, the block under them is corrupted instead.
        if (level.getBlockState(base).isAir()) base = deathPos.below();
        forceHeavyRot(level, st, base);
        for (Direction d : Direction.values()) {
            if (level.getRandom().nextFloat() < 0.5F) {
                forceHeavyRot(level, st, base.relative(d));
            }
        }
    }

    /**
     * Force a block up to the maximum rot stage permitted by global integrity.
     * Returns true if a corruption was actually applied (block existed and was
     * not already heavily corrupted).
     */
    private static boolean forceHeavyRot(ServerLevel level, WorldIntegrityState st, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.liquid() || !state.isSolidRender()) return false;
        // The stage is capped at 4 even if the integrity curve allows more. At 0 nothing can rot.
        int maxStage = Math.min(4, RotManager.maxStageForIntegrity(st.getIntegrity()));
        if (maxStage <= 0) return false;
        int current = st.rotStages.getOrDefault(pos.asLong(), 0);
        // An existing stage is never lowered; only an increase counts as applied.
        if (current >= maxStage) return false;
        st.rotStages.put(pos.asLong(), maxStage);
        // Marks the saved state dirty so the new stage persists, then pushes it to clients.
        st.setDirty();
        RotSync.syncStage(level, pos, maxStage);
        return true;
    }

    /**
     * Death rot seed: when integrity is at or below the configured threshold,
     * the block at the death spot and a few random loaded blocks around it are
     * forced to heavy rot.
     */
    private static void seedDeathRot(ServerLevel level, WorldIntegrityState st,
                                     BlockPos deathPos, MemoryLeakConfig cfg) {
        if (!cfg.deathRotSeed) return;
        if (!cfg.difficulty.distortedBlocksEnabled) return;
        if (st.getIntegrity() > cfg.deathRotSeedIntegrity) return;
        // Stop early when integrity allows no rot, since every forceHeavyRot call would return
        // false.
        if (RotManager.maxStageForIntegrity(st.getIntegrity()) <= 0) return;

        BlockPos base = level.getBlockState(deathPos).isAir() ? deathPos.below() : deathPos;
        // Non-positive config values are raised to 1 so the random bounds below stay positive.
        int radius = Math.max(1, cfg.deathRotSeedRadius);
        int count = Math.max(1, cfg.deathRotSeedCount);
        // Guarantee the spot under the player rots.
        forceHeavyRot(level, st, base);
        int seeded = 0;
        // Attempts are capped at count × 6 (for example, 4 targets allow up to 24 tries). Only
        // blocks that actually changed count toward seeded.
        for (int attempt = 0; attempt < count * 6 && seeded < count; attempt++) {
            // The offset spans [-radius, radius] on x and z and [-1, 1] on y.
            BlockPos target = base.offset(
                    level.getRandom().nextInt(radius * 2 + 1) - radius,
                    level.getRandom().nextInt(3) - 1,
                    level.getRandom().nextInt(radius * 2 + 1) - radius);
            // Targets in unloaded chunks are skipped, so seeding never reaches into them.
            if (!level.isLoaded(target)) continue;
            if (forceHeavyRot(level, st, target)) seeded++;
        }
    }

    private static void trySpawnGhost(ServerLevel level, WorldIntegrityState st, ServerPlayer player,
                                      BlockPos deathPos, MemoryLeakConfig cfg) {
        if (!cfg.difficulty.ghostsEnabled) return;
        if (st.getIntegrity() >= 30.0) return;
        // Below 30 integrity, a ghost appears on half of all deaths.
        if (level.getRandom().nextFloat() >= 0.5F) return;
        GhostEntity ghost = ModEntities.GHOST.create(level, EntitySpawnReason.EVENT);
        // Skip the spawn if the entity type yields no instance.
        if (ghost == null) return;
        // Centre the ghost on the death block and face it the player's yaw with level pitch.
        ghost.snapTo(deathPos.getX() + 0.5, deathPos.getY(), deathPos.getZ() + 0.5, player.getYRot(), 0f);
        ghost.bindToPlayer(player);
        level.addFreshEntity(ghost);
    }

    private static long chunkKey(BlockPos pos) {
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        // Chunk x fills the low 32 bits and chunk z the high 32 bits. Masking stops a negative cx
        // from sign-extending over cz. Block x = -1 shifts to cx = -1, stored as 0xFFFFFFFF in the
        // low half.
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }
}
