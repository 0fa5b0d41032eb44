package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;

/**
 * Low-integrity presence: a distorted whisper some time after you respawn, and an
 * occasional wooden creak just behind you. Server-clocked.
 */
public final class PhantomPresence {

    private PhantomPresence() {}

    private static final Random RNG = new Random();

    /** Death echo schedule: player UUID -> ticks until the whisper plays. */
    private static final Map<UUID, Integer> ECHO = new HashMap<UUID, Integer>();
    /** Cooldown for the idle creak (don't spam). */
    private static int chestCooldown = 0;

    /** Schedules the death echo for a respawned player. */
    public static void onRespawn(ServerPlayer player) {
        if (player == null) return;
        if (!MemoryLeakConfig.get().selfDeathEcho) return;
        ECHO.put(player.getUUID(), 600); // ~30s after respawn, then the whisper plays
    }

    /**
     * Forced trigger: play a loud wooden creak behind the player right away.
     */
    public static void forceCreak(ServerLevel level, ServerPlayer p) {
        // Point ~1.5 blocks behind the player.
        double yaw = Math.toRadians(p.getYRot());
        double bx = p.getX() + Math.sin(yaw) * 1.5;               // behind = sin
        double bz = p.getZ() - Math.cos(yaw) * 1.5;               // behind = -cos
        SoundType wood = Blocks.OAK_LOG.defaultBlockState().getSoundType();
        // The "creak": a pitch-dropped break -> hit -> step of oak wood, HOSTILE source.
        level.playSound(null, bx, p.getEyeY(), bz, wood.getBreakSound(), SoundSource.HOSTILE, 3.0f, 0.45f);
        level.playSound(null, bx, p.getEyeY(), bz, wood.getHitSound(),   SoundSource.HOSTILE, 3.0f, 0.50f + RNG.nextFloat() * 0.15f);
        level.playSound(null, bx, p.getEyeY(), bz, wood.getStepSound(),  SoundSource.HOSTILE, 2.0f, 0.50f);
    }

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        try {
            // ---- death echo countdown (always evaluated; cheap) ----
            if (!ECHO.isEmpty()) {
                Iterator<Map.Entry<UUID, Integer>> it = ECHO.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<UUID, Integer> e = it.next();
                    int left = e.getValue() - 1;
                    if (left > 0) { e.setValue(left); continue; }
                    it.remove();
                    if (!cfg.selfDeathEcho || integrity > cfg.selfDeathEchoIntegrity) continue;
                    ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
                    if (p == null) continue;
                    // A low, distorted whisper at the player's position.
                    ServerLevel level = p.level();
                    level.playSound(null,
                            p.getX(), p.getY(), p.getZ(),
                            ModSounds.DISTORTED_WHISPER, SoundSource.HOSTILE, 0.7f,
                            0.60f + RNG.nextFloat() * 0.20f);
                }
            }

            // ---- idle creak ----
            if (chestCooldown > 0) chestCooldown--;
            if (!cfg.phantomChest || integrity > cfg.phantomChestIntegrity || chestCooldown > 0) return;
            // Rare per-tick roll once the cooldown has run out.
            if (RNG.nextInt(2400) != 0) return;
            for (ServerLevel level : server.getAllLevels()) {
                for (ServerPlayer p : level.players()) {
                    if (p.isSpectator()) continue;
                    // Point ~1.5 blocks behind the player.
                    double yaw = Math.toRadians(p.getYRot());
                    double bx = p.getX() + Math.sin(yaw) * 1.5;               // behind = sin
                    double bz = p.getZ() - Math.cos(yaw) * 1.5;               // behind = -cos
                    SoundType wood = Blocks.OAK_LOG.defaultBlockState().getSoundType();
                    // Creak: a pitch-dropped wood-hit + step groan (same family as forceCreak above).
                    level.playSound(null, bx, p.getY(), bz, wood.getHitSound(),  SoundSource.HOSTILE, 1.0f,
                            0.50f + RNG.nextFloat() * 0.15f);
                    level.playSound(null, bx, p.getY(), bz, wood.getStepSound(), SoundSource.HOSTILE, 0.8f, 0.50f);
                    chestCooldown = 1200 + RNG.nextInt(2400); // 1-3min before the next creak
                    return; // one creak at a time
                }
            }
        } catch (Throwable ignored) {
            // Haunting must never crash the server tick.
        }
    }
}
