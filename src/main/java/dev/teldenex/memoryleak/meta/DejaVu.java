package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModNetworking;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Déjà Vu — after walking a configured distance, a player may get a
 * brief whispered message. The trigger is gated on integrity (so
 * a stable world never produces false dejà vu) and on an
 * accumulated-distance counter per player so the message can't fire
 * by jostling along the same micro-path.
 */
public final class DejaVu {
    private DejaVu() {}

    private static final Random RNG = new Random();
    private static final Map<UUID, State> STATE = new HashMap<>();

    private static final class State {
        double lastX;
        double lastZ;
        boolean hasLast;
        double travelled;
        int cooldown;
    }

    private static final String[] WHISPERS = {
        "haven't you walked here already?",
        "you have been here before",
        "this place is repeating",
        "the ground remembers your steps",
        "haven't we done this already?"
    };

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.dejavu) return;

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            State s = STATE.computeIfAbsent(p.getUUID(), k -> new State());
            // The cooldown counts down before any other check, including on the seeding tick.
            if (s.cooldown > 0) s.cooldown--;

            double x = p.getX();
            double z = p.getZ();
            if (!s.hasLast) {
                s.lastX = x; s.lastZ = z; s.hasLast = true;
                continue;
            }
            double dx = x - s.lastX;
            double dz = z - s.lastZ;
            s.lastX = x; s.lastZ = z;
            double dd = Math.sqrt(dx * dx + dz * dz);
            // Distance is horizontal only. lastX/lastZ were already updated, so after a jump
            // counting resumes from the new spot.
            if (dd > 24) {
                // Teleport / respawn / fast travel — reset the
                // accumulator so we don't count this jump as
                // contiguous walking.
                s.travelled = 0;
                continue;
            }
            s.travelled += dd;

            // Only fires at or below the configured integrity threshold.
            if (integrity > cfg.dejavuIntegrity) continue;
            // Distance keeps building while integrity or cooldown blocks firing, so a long walk
            // can fire on the first eligible tick.
            if (s.cooldown > 0) continue;
            // Accumulator must exceed threshold before firing —
            // a stationary player contributes 0 and can't roll the
            // 1-in-N dice.
            if (s.travelled < cfg.dejavuTravelBlocks) continue;

            // Reset accumulator after evaluating to avoid spam.
            s.travelled = 0;

            // Random.nextInt throws for a bound of zero or less, so the value is clamped to 1,
            // which makes every eligible roll fire. The accumulator has already been reset, so
            // each failed roll costs a full dejavuTravelBlocks of walking.
            int chance = Math.max(1, cfg.dejavuChanceDenominator);
            if (RNG.nextInt(chance) != 0) continue;
            fire(p);
        }
    }

    private static void fire(ServerPlayer p) {
        ModNetworking.sendDebugTrigger(p, 20, 0);
        p.sendSystemMessage(Component.literal(WHISPERS[RNG.nextInt(WHISPERS.length)])
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // Per-player cooldown so it doesn't spam every few blocks.
        State s = STATE.get(p.getUUID());
        // s is null for a player never seen by tick(), e.g. through force() before the first tick.
        // No cooldown is set then.
        if (s != null) {
            // This is 2400 to 4799 ticks, counted down once per tick().
            s.cooldown = 2400 + RNG.nextInt(2400); // 2–4 minutes
        }
    }

    /**
     * This bypasses the config switch, integrity, distance and cooldown, and always returns true.
     */
    public static boolean force(ServerLevel sl, ServerPlayer p) {
        fire(p);
        return true;
    }
}
