/*
 * Temporarily removes one or two solid blocks near survival-mode players at low integrity and puts
 * them back a few seconds later. Each tick first restores any blocks that are due, then lets each
 * eligible player's own timer decide whether to open a breach. A breach picks random candidates
 * around the player, replaces them with air and records each original state in the shared MISSING
 * list with a restore time. restoreAll puts back every recorded block at once and resets all
 * timers.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.registry.ModParticles;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rare, temporary "broken build": a few ordinary solid blocks disappear around players and later return. Blocks
 * with block entities, liquids and technical blocks are never touched.
 */
public final class RareBuildBreach {
    private RareBuildBreach() {}

    private static final Random RNG = new Random();
    /**
     * Game time at which each player's next breach attempt is due; absent means the player has not
     * been seen yet.
     */
    private static final Map<UUID, Long> NEXT_BREACH = new HashMap<>();
    private static final List<MissingBlock> MISSING = new ArrayList<>();

    /**
     * original is captured before the block is set to air, so restore can put back the exact
     * state, properties included.
     */
    private record MissingBlock(ResourceKey<Level> dimension, BlockPos pos, BlockState original, long restoreAt) {}

    public static void tick(MinecraftServer server, double integrity, boolean enabled) {
        // Runs before the enabled and integrity gates, so blocks already taken still come back
        // after the feature is switched off or integrity rises above 12.
        restoreDue(server);
        if (!enabled || integrity > 12.0) return;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isCreative() || player.isSpectator()) continue;
                maybeBreach(level, player);
            }
        }
        // Crude bound on the map: once more than 512 players have timers, all timers reset and
        // each player starts again with a fresh first delay.
        if (NEXT_BREACH.size() > 512) NEXT_BREACH.clear();
    }

    private static void maybeBreach(ServerLevel level, ServerPlayer player) {
        long now = level.getGameTime();
        UUID id = player.getUUID();
        Long next = NEXT_BREACH.get(id);
        if (next == null) {
            // The first sighting only arms a timer 12000 to 24000 ticks ahead, so no one is
            // breached the moment they join or cross the threshold.
            NEXT_BREACH.put(id, now + 12000L + RNG.nextInt(12001));
            return;
        }
        if (now < next) return;

        // open runs only if the governor allows it. On success the next try is 24000 to 48000
        // ticks away; on a refusal or no candidates it retries after 1200 ticks.
        if (EventGovernor.allow(2, 15) && open(level, player)) {
            NEXT_BREACH.put(id, now + 24000L + RNG.nextInt(24001));
        } else {
            NEXT_BREACH.put(id, now + 1200L);
        }
    }

    public static boolean force(ServerLevel level, ServerPlayer player) {
        return open(level, player);
    }

    private static boolean open(ServerLevel level, ServerPlayer player) {
        List<BlockPos> candidates = collectCandidates(level, player.blockPosition());
        if (candidates.isEmpty()) return false;
        Collections.shuffle(candidates, RNG);

        // One or two blocks, capped by the candidate count: with a single candidate and a roll of
        // 2, count is 1.
        int count = Math.min(1 + RNG.nextInt(2), candidates.size());
        // Every block in one breach shares a restore time 140 to 260 ticks ahead.
        long restoreAt = level.getGameTime() + 140L + RNG.nextInt(121);
        for (int i = 0; i < count; i++) {
            BlockPos pos = candidates.get(i);
            BlockState original = level.getBlockState(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            MISSING.add(new MissingBlock(level.dimension(), pos.immutable(), original, restoreAt));
            level.sendParticles(ModParticles.ROT_SPORE,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                8, 0.28, 0.28, 0.28, 0.025);
        }

        level.playSound(null, player.blockPosition(), ModSounds.ROT_STONE, SoundSource.BLOCKS, 0.55f,
            0.55f + RNG.nextFloat() * 0.12f);
        return true;
    }

    private static List<BlockPos> collectCandidates(ServerLevel level, BlockPos center) {
        List<BlockPos> positions = new ArrayList<>();
        Set<Long> alreadyMissing = new HashSet<>();
        for (MissingBlock missing : MISSING) {
            // Positions already gone in this dimension are skipped, so a position never gets a
            // second MissingBlock entry.
            if (missing.dimension.equals(level.dimension())) alreadyMissing.add(missing.pos.asLong());
        }

        // Scans an 11 by 7 by 11 box, 847 positions, from two below to four above the player's
        // feet.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dy = -2; dy <= 4; dy++) {
                for (int dz = -5; dz <= 5; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (!level.isLoaded(pos) || alreadyMissing.contains(pos.asLong())) continue;
                    BlockState state = level.getBlockState(pos);
                    if (unsafe(state)) continue;
                    positions.add(pos.immutable());
                }
            }
        }
        return positions;
    }

    private static boolean unsafe(BlockState state) {
        // Air, liquids, blocks that don't render as full solids, and anything with a block entity
        // are never removed.
        if (state.isAir() || state.liquid() || !state.isSolidRender() || state.hasBlockEntity()) return true;
        return state.is(Blocks.BEDROCK)
            || state.is(Blocks.END_PORTAL_FRAME)
            || state.is(Blocks.END_PORTAL)
            || state.is(Blocks.NETHER_PORTAL)
            || state.is(Blocks.COMMAND_BLOCK)
            || state.is(Blocks.CHAIN_COMMAND_BLOCK)
            || state.is(Blocks.REPEATING_COMMAND_BLOCK)
            || state.is(Blocks.STRUCTURE_BLOCK)
            || state.is(Blocks.JIGSAW);
    }

    private static void restoreDue(MinecraftServer server) {
        if (MISSING.isEmpty()) return;
        // Walks backwards so remove(i) only shifts entries already visited.
        for (int i = MISSING.size() - 1; i >= 0; i--) {
            MissingBlock missing = MISSING.get(i);
            ServerLevel level = server.getLevel(missing.dimension);
            // Entries whose dimension isn't loaded stay queued until it is.
            if (level == null || level.getGameTime() < missing.restoreAt) continue;
            restore(level, missing);
            MISSING.remove(i);
        }
    }

    private static void restore(ServerLevel level, MissingBlock missing) {
        // If something now fills the spot, the original is not placed over it, and the caller
        // still drops the entry.
        if (!level.getBlockState(missing.pos).isAir()) return;
        level.setBlock(missing.pos, missing.original, 3);
        level.sendParticles(ModParticles.ROT_SPORE,
            missing.pos.getX() + 0.5, missing.pos.getY() + 0.5, missing.pos.getZ() + 0.5,
            4, 0.18, 0.18, 0.18, 0.012);
    }

    /**
     * Ignores restoreAt and restores every recorded block immediately.
     */
    public static void restoreAll(MinecraftServer server) {
        for (MissingBlock missing : MISSING) {
            ServerLevel level = server.getLevel(missing.dimension);
            if (level != null) restore(level, missing);
        }
        MISSING.clear();
        NEXT_BREACH.clear();
    }
}
