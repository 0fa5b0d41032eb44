package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.Random;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Phantom footsteps: a walk of four to eight footfalls coming from behind the player and
 * drawing closer with each step, ending with {@link ModSounds#DISTORTED_BREATH} from where
 * the last step fell.
 *
 * <p>A direction is chosen once per walk. Walks only start below 50% integrity, with a
 * cooldown between them and the event governor's approval.
 */
public final class PhantomSteps {

    private PhantomSteps() {}

    private static final Random RNG = new Random();

    /**
     * Ticks until the next walk may start. Only counts down while integrity is below 50%,
     * and is re-rolled shorter the lower integrity gets.
     */
    private static int cooldown = 0;

    /** Steps remaining in the current walk (0 = idle). */
    private static int stepsLeft = 0;
    /** Ticks until the next footfall in the current walk. */
    private static int stepDelay = 0;
    /** Current distance from the player in blocks (shrinks as it closes in). */
    private static double walkDist = 0;
    /** Current angle of the line (radians). */
    private static double walkAngle = 0;
    private static UUID walker = null;

    /** Forced trigger: start a walk on {@code player} right now. */
    public static void forceWalk(ServerPlayer player) {
        startWalk(player);
    }

    /**
     * Advances a running walk, or - below 50% integrity and after the cooldown - starts a
     * new one on the first non-spectator player.
     */
    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Mid-walk always runs its rhythm, regardless of toggle or integrity.
        if (stepsLeft > 0) {
            advanceWalk(server);
            return;
        }
        if (!cfg.phantomSteps) return;
        if (integrity >= 50) return;
        if (--cooldown > 0) return;
        // Activity-budget gate MUST come before the cooldown re-roll - denied rolls retry next tick.
        if (!EventGovernor.allow(2, 4)) return;
        float frac = (float) Math.min(1.0, (50 - integrity) / 50.0);
        // 1300..2199 ticks, reduced by up to 900 as integrity drops; floor 300 ticks.
        cooldown = 1300 + RNG.nextInt(900) - (int) (900 * frac);
        if (cooldown < 300) cooldown = 300;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                startWalk(player);
                return; // one walk per clock roll
            }
        }
    }

    /** Open a walk toward the player and roll how many steps the set takes. */
    private static void startWalk(ServerPlayer player) {
        walker = player.getUUID();
        stepsLeft = 4 + RNG.nextInt(5);          // 4-8 treads: a set, not a tease
        walkDist = 8 + RNG.nextDouble() * 5;     // 8-13 blocks out when it begins
        double yaw = Math.toRadians(player.getYRot());
        // Player-relative direction: the walk comes from BEHIND the player, offset up to ±35°.
        double spread = (RNG.nextDouble() - 0.5) * Math.toRadians(70);
        walkAngle = yaw + Math.PI + spread; // +PI = directly behind the player
        stepDelay = 0;                           // first footfall immediately
    }

    /** Play the next tread, close the gap a little, and finish with the breath. */
    private static void advanceWalk(MinecraftServer server) {
        if (--stepDelay > 0) return;
        stepDelay = 6 + RNG.nextInt(6); // 6-11 ticks per tread
        ServerPlayer player = walker == null ? null : server.getPlayerList().getPlayer(walker);
        if (player == null || player.isRemoved()) { stepsLeft = 0; walker = null; return; }
        if (!(player.level() instanceof ServerLevel level)) { stepsLeft = 0; walker = null; return; }

        double x = player.getX() - Math.sin(walkAngle) * walkDist;
        double y = player.getY();
        double z = player.getZ() + Math.cos(walkAngle) * walkDist;
        level.playSound(null, x, y, z, ModSounds.GHOST_STEP, SoundSource.HOSTILE,
                0.6f, 0.7f + RNG.nextFloat() * 0.2f);
        // Each step lands 1-2 blocks closer, never nearer than 1.5 blocks.
        walkDist = Math.max(1.5, walkDist - (1.0 + RNG.nextDouble()));

        if (--stepsLeft <= 0) {
            // End of the walk: a breath from the spot of the last step.
            level.playSound(null, x, y, z, ModSounds.DISTORTED_BREATH, SoundSource.HOSTILE,
                    0.8f, 0.6f);
            walker = null;
        }
    }
}
