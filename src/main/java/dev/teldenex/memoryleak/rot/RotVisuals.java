/*
 * Drives cosmetic rot feedback on the server for overworld blocks that already have a rot stage.
 * Each tick, a shared static cooldown gates a scan of the stored stages. The scan keeps only
 * loaded, solid, non-liquid blocks with a player in range, then rolls a chance that rises with the
 * stage. Blocks that pass get layered particles, with at most 48 blocks per pass. Disabling all
 * mechanics resets the cooldown through restoreAll.
 */
package dev.teldenex.memoryleak.rot;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModParticles;
import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ambient rot feedback for already-rotted blocks.
 *
 * <p>Particles are probabilistic, limited per pass, and only emitted for rotted blocks that have a player
 * nearby.</p>
 */
public final class RotVisuals {

    private static final Random RNG = new Random();
    /**
     * Counts ticks down to the next pass. Zero or below means the next tick runs a pass at once.
     */
    private static int particleCooldown = 0;

    private RotVisuals() {
    }

    public static void tick(MinecraftServer server) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (cfg.difficulty.allMechanicsDisabled()) {
            restoreAll(server);
            return;
        }
        if (!cfg.rotParticles) return;

        ServerLevel level = server.overworld();
        WorldIntegrityState state = WorldIntegrityState.get(level);
        if (state.rotStages.isEmpty()) return;

        // With an interval of 5 the cooldown is set to 5, so ticks leave 4, 3, 2 and 1 and return
        // early. The fifth tick reaches 0 and runs a pass. Intervals below 2 are raised to 2.
        if (--particleCooldown > 0) return;
        particleCooldown = Math.max(2, cfg.rotParticleInterval);
        emitResidue(level, state, cfg);
    }

    private static void emitResidue(ServerLevel level, WorldIntegrityState state, MemoryLeakConfig cfg) {
        // The squared radius lets hasNearbyPlayer compare squared distances without a square root.
        double radiusSqr = cfg.rotParticleRadius * cfg.rotParticleRadius;
        // Only blocks that actually emit spend budget, so skipped entries don't shorten the scan.
        int budget = 48;
        try {
            for (Map.Entry<Long, Integer> entry : state.rotStages.entrySet()) {
                if (budget <= 0) break;
                int stage = entry.getValue();
                // Stages outside 1..MAX_STAGE are ignored.
                if (stage <= 0 || stage > RotManager.MAX_STAGE) continue;

                BlockPos pos = BlockPos.of(entry.getKey());
                if (!level.isLoaded(pos) || !hasNearbyPlayer(level.players(), pos, radiusSqr)) continue;

                BlockState block = level.getBlockState(pos);
                if (block.isAir() || block.liquid()) continue;
                // The block is kept with probability 0.18 + 0.20 × stage. That is 0.38 at stage 1
                // and 0.78 at stage 3. From stage 5 the threshold reaches 1.18, and since
                // nextFloat is below 1 such blocks are never skipped.
                if (RNG.nextFloat() > 0.18f + (0.20f * stage)) continue;

                emit(level, pos, stage, cfg);
                budget--;
            }
        } catch (Throwable ignored) {
            // Cosmetic scanning must never disturb the main world tick.
        }
    }

    /**
     * Distance is taken from the block's minimum corner to the player's position, not from the
     * block centre.
     */
    private static boolean hasNearbyPlayer(List<ServerPlayer> players, BlockPos pos, double radiusSqr) {
        for (ServerPlayer player : players) {
            double dx = pos.getX() - player.getX();
            double dy = pos.getY() - player.getY();
            double dz = pos.getZ() - player.getZ();
            if (dx * dx + dy * dy + dz * dz <= radiusSqr) return true;
        }
        return false;
    }

    private static void emit(ServerLevel level, BlockPos pos, int stage, MemoryLeakConfig cfg) {
        double centerX = pos.getX() + 0.5;
        double centerY = pos.getY() + 0.5;
        double centerZ = pos.getZ() + 0.5;
        double topY = pos.getY() + 1.02;

        // Start near the top so the effect reads as spores/dust escaping the surface.
        int spores = 1 + (stage / 2);
        // Spore count is 1 + stage / 2 with integer division, so stages 1, 2, 3 and 4 give 1, 2, 2
        // and 3.
        level.sendParticles(ModParticles.ROT_SPORE, centerX, topY, centerZ,
                spores, 0.26, 0.10, 0.26, 0.012);

        // Ash count is stage − 1 with a floor of one, so stages 1 and 2 both give 1.
        int ash = Math.max(1, stage - 1);
        level.sendParticles(ParticleTypes.ASH, centerX, topY, centerZ,
                ash, 0.22, 0.06, 0.22, 0.008);

        if (stage >= 2) {
            level.sendParticles(ParticleTypes.SMOKE, centerX, topY, centerZ,
                    1, 0.22, 0.04, 0.22, 0.004);
        }
        if (stage >= 3) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, centerX, centerY, centerZ,
                    1, 0.20, 0.18, 0.20, 0.002);
        }
        // Only the top two stages qualify, and the burst and sound then fire on about 6% of emits.
        if (stage >= RotManager.MAX_STAGE - 1 && cfg.rotCollapseFx && RNG.nextFloat() < 0.06f) {
            level.sendParticles(ModParticles.ROT_SPORE, centerX, topY, centerZ,
                    3, 0.40, 0.12, 0.40, 0.018);
            // Occasional crumble sound matching the block's material.
            level.playSound(null, pos, crumbleSound(level.getBlockState(pos)), SoundSource.BLOCKS,
                    0.45f, 0.7f + RNG.nextFloat() * 0.15f);
        }
    }

    private static SoundEvent crumbleSound(BlockState state) {
        // The first match in the order glass, wood, metal wins, and anything else falls back to
        // stone.
        String block = state.getBlock().toString().toLowerCase();
        if (block.contains("glass")) return ModSounds.ROT_GLASS;
        if (block.contains("plank") || block.contains("log") || block.contains("wood")) return ModSounds.ROT_WOOD;
        if (block.contains("iron") || block.contains("gold") || block.contains("copper") || block.contains("metal")) return ModSounds.ROT_METAL;
        return ModSounds.ROT_STONE;
    }

    /** Resets the particle cooldown. */
    public static void restoreAll(MinecraftServer server) {
        // When mechanics come back on, the first tick decrements to −1 and runs a pass straight
        // away.
        particleCooldown = 0;
    }
}
