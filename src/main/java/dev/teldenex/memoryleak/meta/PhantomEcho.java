package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Footstep echo: the player's own recent path replayed back at them - a ghost walking the
 * footprints you just made. A small breadcrumb trail (the last ten positions, sampled every
 * half second) is kept per player; below the configured integrity the echo replays that
 * route as footstep sounds matching the block under the player.
 *
 * <p>Queued footsteps still play even after the effect is disabled. Sound errors are ignored.
 */
public final class PhantomEcho {

    private PhantomEcho() {}

    private static final Random RNG = new Random();

    /** Trailing positions remembered per player (the "path"). */
    private static final int TRAIL_LEN = 10;
    /** Sample the player's position this often (ticks) so the trail covers real walking. */
    private static final int SAMPLE_EVERY = 10;
    private static int sampleTick = 0;
    /**
     * Ticks until the next echo roll. Only counts down while integrity is below
     * {@code phantomEchoIntegrity}; re-rolled shorter the lower integrity gets, floor 30s.
     */
    private static int cooldown = 0;

    /** Recent positions per player UUID, oldest first (the breadcrumb trail). */
    private static final Map<UUID, Deque<double[]>> TRAILS = new HashMap<UUID, Deque<double[]>>();

    /** Pending echoed footsteps: position plus countdown to play + the sound. */
    private static final List<Ping> PENDING = new ArrayList<Ping>();

    private static final class Ping {
        final ServerLevel level; final double x, y, z; final SoundEvent sound; final float vol, pitch; int ticksLeft;
        Ping(ServerLevel level, double x, double y, double z, SoundEvent s, float v, float p, int t) {
            this.level = level; this.x = x; this.y = y; this.z = z; this.sound = s; this.vol = v; this.pitch = p; this.ticksLeft = t;
        }
    }

    /** Forced trigger: schedule an echo of {@code p}'s recent route right away. */
    public static void forceEcho(ServerLevel level, ServerPlayer p) {
        // If we've no trail yet, synthesise a short one behind the player so the echo has
        // something to replay.
        Deque<double[]> trail = TRAILS.get(p.getUUID());
        // Fewer than 4 points counts as no usable trail, the same minimum tick() uses.
        if (trail == null || trail.size() < 4) {
            Deque<double[]> synth = new ArrayDeque<double[]>();
            // Yaw is in degrees; adding pi points directly behind the player.
            double back = Math.toRadians(p.getYRot()) + Math.PI;
            // Points run from 12.0 down to 1.2 blocks behind, farthest first, matching the
            // oldest-first order of sampled trails. The replay therefore walks toward the player.
            // The synthetic trail is used once and never stored.
            for (int i = TRAIL_LEN; i >= 1; i--) {
                double d = i * 1.2;
                synth.addLast(new double[] { p.getX() - Math.sin(back) * d, p.getY(), p.getZ() + Math.cos(back) * d });
            }
            trail = synth;
        }
        scheduleEcho(level, p, trail);
    }

    public static void tick(MinecraftServer server, double integrity) {
        // ---- always: fire due echoes, even if the gate has since closed ----
        if (!PENDING.isEmpty()) {
            Iterator<Ping> it = PENDING.iterator();
            while (it.hasNext()) {
                Ping p = it.next();
                if (--p.ticksLeft > 0) continue;
                // With a null player nobody is left out, so the echoed player hears it too.
                try { p.level.playSound(null, p.x, p.y, p.z, p.sound, SoundSource.HOSTILE, p.vol, p.pitch); }
                catch (Throwable ignored) {}
                // The ping is removed even if playSound threw, so a failing sound is not retried
                // every tick.
                it.remove();
            }
        }

        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Sampling stops too while disabled, so existing trails go stale instead of being cleared.
        if (!cfg.phantomEcho) return; // disabled: no new echoes; pending ones above still land

        // ---- sample breadcrumbs so the trail is warm the moment we qualify ----
        if (++sampleTick >= SAMPLE_EVERY) {
            sampleTick = 0;
            for (ServerLevel level : server.getAllLevels()) {
                for (ServerPlayer p : level.players()) {
                    if (p.isSpectator()) continue;
                    Deque<double[]> trail = TRAILS.computeIfAbsent(p.getUUID(), k -> new ArrayDeque<double[]>());
                    trail.addLast(new double[] { p.getX(), p.getY(), p.getZ() });
                    while (trail.size() > TRAIL_LEN) trail.removeFirst();
                }
            }
        }

        // Trails keep sampling above the threshold, so a full trail exists the moment integrity
        // drops.
        if (integrity >= cfg.phantomEchoIntegrity) return; // clock dormant at/above the threshold
        // The cooldown starts at 0, so the first tick below the threshold rolls immediately.
        if (--cooldown > 0) return;
        // Scale factor: 0 at the threshold -> 1 at integrity zero.
        float frac = (float) Math.min(1.0, Math.max(0.0,
                (cfg.phantomEchoIntegrity - integrity) / Math.max(1.0, cfg.phantomEchoIntegrity)));
        // 90..210s just below the threshold, shrinking by up to 90s as integrity reaches zero.
        cooldown = 1800 + RNG.nextInt(2400) - (int) (1800 * frac);
        // Floor at 30s.
        if (cooldown < 600) cooldown = 600;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer p : level.players()) {
                if (p.isSpectator()) continue;
                Deque<double[]> trail = TRAILS.get(p.getUUID());
                // Players with short trails are passed over and the next player is tried. If
                // nobody qualifies, the cooldown above has still been spent.
                if (trail == null || trail.size() < 4) continue;
                scheduleEcho(level, p, trail);
                return; // one echo event at a time
            }
        }
    }

    /** Queue this trail's footsteps, using the step sound of the block under the player. */
    private static void scheduleEcho(ServerLevel level, ServerPlayer p, Deque<double[]> trail) {
        BlockState floor = level.getBlockState(p.blockPosition().below());
        // Air below (jumping, flying, ledges) falls back to stone so there is always a step sound.
        if (floor.isAir()) floor = Blocks.STONE.defaultBlockState();
        SoundEvent step = floor.getSoundType().getStepSound();

        // Sparse cadence: a footstep every 6-9 ticks (0.3-0.45s apart) along the route.
        int gap = 6 + RNG.nextInt(4);
        // The first step plays 2 ticks after scheduling. Ten points with gap 6 put the last step
        // at tick 56.
        int when = 2;
        for (double[] pt : trail) {
            float vol = 0.40f + RNG.nextFloat() * 0.20f;
            float pitch = 0.80f + RNG.nextFloat() * 0.20f; // a touch varied so it isn't a metronome
            PENDING.add(new Ping(level, pt[0], pt[1], pt[2], step, vol, pitch, when));
            when += gap;
        }
    }
}
