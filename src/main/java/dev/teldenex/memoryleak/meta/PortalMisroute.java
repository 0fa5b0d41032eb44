package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.world.IntegrityManager;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;

/**
 * A portal that won't let go. Stand in a Nether-portal frame a fraction too long (heavy corruption only,
 * config-gated) and instead of a Nether<->Overworld trip you teleport to your own last bed — or, for a camper,
 * the first place you ever died. Bounds reuse {@link SleepHorror#lastBed} and the shared
 * {@link WorldIntegrityState#getFirstDeathPos()}, so it needs no new capture. A long per-player immunity
 * stops a genuinely-stuck player being bounced endlessly. Fully server-side; static sound only.
 */
public final class PortalMisroute {
    private PortalMisroute() {}

    private static final Random RNG = new Random();
    private static final int TRIGGER_TICKS = 30;     // ~1.5 s dwell inside the frame before it engages
    private static final int IMMUNITY_TICKS = 200;   // ~10 s safe window right after a forced exit

    /**
     * Per player: 0 to 29 counts continuous ticks spent in a frame, negative values are immunity
     * ticks still to run (counted up toward zero), and no entry means idle.
     */
    private static final Map<UUID, Integer> STATE = new HashMap<>();

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.metaEffects || !cfg.portalMisroute) {
            if (!STATE.isEmpty()) STATE.clear();
            return;
        }
        // Returns without touching STATE, so dwell counts and immunity stay frozen until integrity
        // falls back under the floor.
        if (integrity > cfg.portalMisrouteFloor) return; // behaves like a normal portal above the band
        try {
            for (ServerLevel level : server.getAllLevels()) {
                for (ServerPlayer player : level.players()) {
                    UUID id = player.getUUID();
                    // Creative and spectator players are never tracked, and they lose any immunity
                    // they had.
                    if (player.isSpectator() || player.isCreative()) { STATE.remove(id); continue; }
                    boolean inPortal = inPortal(level, player);
                    Integer cur = STATE.get(id);
                    if (inPortal) {
                        int t = cur == null ? 0 : cur;
                        if (t < 0) { // in immunity: count up toward re-arming
                            int v = t + 1;
                            // This clamps at -1 while the player stays inside, so immunity never
                            // runs out in the frame and the player must step out before a new
                            // dwell can begin.
                            STATE.put(id, v >= 0 ? -1 : v);
                            continue;
                        }
                        t++;
                        if (t >= TRIGGER_TICKS) {
                            if (RNG.nextDouble() < cfg.portalMisrouteChance) misroute(level, player);
                            // This is set whether or not the roll hit or misroute found a
                            // destination, so each 30-tick dwell gets exactly one roll.
                            STATE.put(id, -IMMUNITY_TICKS); // can't be re-rolled while standing there
                        } else {
                            STATE.put(id, t);
                        }
                    } else if (cur != null) {
                        // Dwell has to be continuous: leaving the frame before 30 ticks throws the
                        // count away.
                        if (cur >= 0) { STATE.remove(id); continue; }
                        int v = cur + 1; // immunity elapsing
                        if (v >= 0) STATE.remove(id); else STATE.put(id, v);
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /** Force-misroute a player right now, ignoring the integrity gate. */
    public static boolean force(ServerLevel level, ServerPlayer player) {
        // This also skips the config flags, the dwell and the immunity, and returns false when
        // there is no bed or first death to send the player to.
        return misroute(level, player);
    }

    private static boolean inPortal(ServerLevel level, ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        if (level.getBlockState(feet).is(Blocks.NETHER_PORTAL)) return true;
        BlockPos head = feet.above();
        return level.isLoaded(head) && level.getBlockState(head).is(Blocks.NETHER_PORTAL);
    }

    /** Snap the player to a "frozen camp" — their last bed, falling back to their first death. */
    private static boolean misroute(ServerLevel level, ServerPlayer player) {
        BlockPos dest = SleepHorror.lastBed(player.getUUID());
        if (dest == null) {
            WorldIntegrityState st = IntegrityManager.state(level);
            dest = st.getFirstDeathPos();
        }
        if (dest == null) return false; // no prior camp to freeze onto — leave the portal alone
        // The player always lands in the overworld, whichever dimension the portal is in, centred
        // on the block with +0.5 on each axis.
        ServerLevel overworld = level.getServer().overworld(); // beds, and the saved first death, belong to the overworld
        player.teleportTo(overworld, dest.getX() + 0.5, dest.getY() + 0.5, dest.getZ() + 0.5, Set.of(),
            player.getYRot(), player.getXRot(), true);
        overworld.playSound(null, dest.getX() + 0.5, dest.getY() + 0.5, dest.getZ() + 0.5,
            ModSounds.GLITCH_STATIC, SoundSource.HOSTILE, 0.8f, 0.6f);
        return true;
    }
}
