package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Mob Omens</b>: small "the game is glitching" effects that touch a mob near
 * the player, never the player directly: staring, freezing, turning around,
 * sounds, a harmless swing, dark particles, or briefly sinking into the ground.
 *
 * Held effects touch only the one specific mob, and its AI flag (and height, for
 * sinking) is restored when they end.
 */
public final class MobOmens {

    private static final Random RNG = new Random();
    private static final double RADIUS = 18.0;
    /**
     * Counts down only while the gates in tick pass. It starts at 0, so the first eligible tick
     * can fire.
     */
    private static int cooldown = 0;

    /* Every omen flavour that can be fired. */
    private static final int STARE = 0;    // lock it facing the player, brief freeze
    private static final int FREEZE = 1;   // freeze it dead in place
    private static final int TURN = 2;     // spin it 180 degrees
    private static final int WHISPER = 3;  // distorted whisper near it
    private static final int CALL = 4;     // a mob cry/hiss near it
    private static final int SWING = 5;    // it lunges (plays its attack; harmless)
    private static final int FEAR = 6;     // dark particles around it
    private static final int SINK = 7;     // briefly sinks into the ground then back
    /**
     * The random pick draws from 0..KINDS-1, so a new flavour needs a value below KINDS and KINDS
     * must grow with it.
     */
    private static final int KINDS = 8;

    /** A mob currently held by an omen; released when {@code ticksLeft} runs out. */
    private static final class Active {
        final Mob mob;
        final int kind;
        final float lockYaw;
        final double baseY;
        final ServerPlayer target;
        final boolean wasNoAi;
        int ticksLeft;
        Active(Mob mob, int kind, float lockYaw, double baseY, int ticksLeft, ServerPlayer target,
               boolean wasNoAi) {
            this.mob = mob; this.kind = kind; this.lockYaw = lockYaw; this.baseY = baseY;
            this.ticksLeft = ticksLeft; this.target = target; this.wasNoAi = wasNoAi;
        }
    }

    /**
     * Entries leave only through tick or restoreAll, and every exit calls release first so the AI
     * flag goes back.
     */
    private static final List<Active> ACTIVE = new ArrayList<>();

    private MobOmens() {}

    /*
     * Each call picks a real mob near the player and fires that one named effect.
     */

    public static boolean forceStare(ServerLevel level, ServerPlayer player)  { return forceApply(level, player, STARE); }
    public static boolean forceFreeze(ServerLevel level, ServerPlayer player) { return forceApply(level, player, FREEZE); }
    public static boolean forceTurn(ServerLevel level, ServerPlayer player)   { return forceApply(level, player, TURN); }
    public static boolean forceWhisper(ServerLevel level, ServerPlayer player) { return forceApply(level, player, WHISPER); }
    public static boolean forceCall(ServerLevel level, ServerPlayer player)   { return forceApply(level, player, CALL); }
    public static boolean forceSwing(ServerLevel level, ServerPlayer player)  { return forceApply(level, player, SWING); }
    public static boolean forceFear(ServerLevel level, ServerPlayer player)   { return forceApply(level, player, FEAR); }
    public static boolean forceSink(ServerLevel level, ServerPlayer player)   { return forceApply(level, player, SINK); }

    private static boolean forceApply(ServerLevel level, ServerPlayer player, int kind) {
        Mob mob = pickForcedMob(level, player);
        if (mob == null) return false;
        return fire(level, player, mob, kind);
    }

    /**
     * A watchable mob for {@code player}: prefer something roughly in the player's gaze,
     * else the nearest real mob. Ghost mobs are excluded. {@code null} if nothing is near.
     */
    private static Mob pickForcedMob(ServerLevel level, ServerPlayer player) {
        try {
            AABB box = player.getBoundingBox().inflate(RADIUS);
            List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box,
                m -> m.isAlive() && !(m instanceof GhostEntity) && !m.isNoAi());
            if (mobs.isEmpty()) return null;
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getViewVector(1.0F).normalize();
            // A mob counts as in the gaze only when it lies within about 60 degrees of the view
            // (cosine above 0.5). The one closest to dead centre wins.
            Mob bestLook = null; double bestDot = 0.5;
            Mob nearest = null;  double bestDist = Double.MAX_VALUE;
            for (Mob m : mobs) {
                // Aims at the mob's vertical middle, not its feet.
                Vec3 to = new Vec3(m.getX() - eye.x, (m.getY() + m.getBbHeight() * 0.5) - eye.y,
                    m.getZ() - eye.z);
                double d2 = to.lengthSqr();
                if (d2 < bestDist) { bestDist = d2; nearest = m; }
                // Avoids normalising a near-zero vector when the mob sits at the player's eye.
                if (d2 > 1.0e-4) {
                    double dot = to.normalize().dot(look);
                    if (dot > bestDot) { bestDot = dot; bestLook = m; }
                }
            }
            return bestLook != null ? bestLook : nearest;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Server-tick driver: expires held omens, then maybe starts a new one. */
    public static void tick(MinecraftServer server, double integrity) {
        if (!ACTIVE.isEmpty()) {
            Iterator<Active> it = ACTIVE.iterator();
            while (it.hasNext()) {
                Active omen = it.next();
                // This is a post-decrement, so an entry made with ticksLeft N is held for N ticks
                // and released on the next. hold sees the already decremented count.
                boolean done = omen.ticksLeft-- <= 0;
                try {
                    // A dead or unloaded mob is released and dropped at once, whatever ticks
                    // remain.
                    if (!omen.mob.isAlive() || omen.mob.isRemoved()) {
                        release(omen); it.remove(); continue;
                    }
                    if (!done) { hold(omen); continue; }
                    release(omen);
                    it.remove();
                } catch (Throwable ignored) {
                    // A failing entry is still released and always dropped, so it cannot throw
                    // again every tick.
                    try { release(omen); } catch (Throwable ignore) { }
                    it.remove();
                }
            }
        }

        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.metaEffects || !cfg.mobOmens || integrity < cfg.mobOmensFloor) return;
        // The countdown only runs while the gates above pass, so it pauses while the feature is
        // off or integrity is below the floor.
        if (--cooldown > 0) return;
        // If refused, cooldown stays at or below zero and this is retried next tick.
        if (!EventGovernor.allow(1, 3)) return;

        // Lower integrity shortens the cooldown, never below 700 ticks.
        double span = Math.max(1.0, 100.0 - cfg.mobOmensFloor);
        float frac = (float) Math.min(1.0, Math.max(0.0, (100.0 - integrity) / span));
        // Set before any player is tried, so a pass that finds no mob still waits the full span.
        cooldown = 1200 + RNG.nextInt(600) - (int) (500f * frac);
        if (cooldown < 700) cooldown = 700;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                // Players with no mob nearby are passed over, and earlier levels and players get
                // the first try.
                if (apply(level, player, RNG.nextInt(KINDS))) return; // one omen per tick
            }
        }
    }

    /** Apply one omen of {@code kind} to a random mob near {@code player}. */
    private static boolean apply(ServerLevel level, ServerPlayer player, int kind) {
        try {
            AABB box = player.getBoundingBox().inflate(RADIUS);
            List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box,
                m -> m.isAlive() && !(m instanceof GhostEntity) && !m.isNoAi());
            if (mobs.isEmpty()) return false;
            Mob mob = mobs.get(RNG.nextInt(mobs.size()));
            return fire(level, player, mob, kind);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean fire(ServerLevel level, ServerPlayer player, Mob mob, int kind) {
        float toPlayer = yawTo(mob, player);
        switch (kind) {
            case STARE: {
                // The previous flag is saved so release puts it back rather than forcing AI on.
                boolean was = mob.isNoAi();
                mob.getNavigation().stop();
                mob.setNoAi(true);
                mob.setYHeadRot(toPlayer);
                mob.setYBodyRot(toPlayer);
                mob.setYRot(toPlayer);
                ACTIVE.add(new Active(mob, STARE, toPlayer, mob.getY(), 100 + RNG.nextInt(100), player, was));
                return true; // ~5-10 s @ 20 TPS
            }
            case FREEZE: {
                boolean was = mob.isNoAi();
                mob.getNavigation().stop();
                mob.setNoAi(true);
                mob.setDeltaMovement(0, 0, 0);
                ACTIVE.add(new Active(mob, FREEZE, mob.getYRot(), mob.getY(), 60 + RNG.nextInt(40), null, was));
                return true; // ~3-5 s frozen in place
            }
            case TURN: {
                // AI stays on here, so the mob can turn itself back; hold re-applies the flipped
                // yaw every tick. Its current flag is stored only so release leaves it as it was.
                float back = mob.getYRot() + 180f;
                mob.setYRot(back); mob.setYBodyRot(back); mob.setYHeadRot(back);
                ACTIVE.add(new Active(mob, TURN, back, mob.getY(), 40 + RNG.nextInt(20), null, mob.isNoAi()));
                return true; // ~2-3 s facing the wrong way
            }
            case WHISPER:
                playAt(level, mob, ModSounds.DISTORTED_WHISPER, 0.5f, 0.8f + RNG.nextFloat() * 0.3f);
                return true;
            case CALL: {
                SoundEvent cry = pickCall();
                playAt(level, mob, cry, 0.7f, 0.9f + RNG.nextFloat() * 0.2f);
                return true;
            }
            case SWING:
                // swing() only animates; it deals no damage, so it can't hurt the player.
                mob.swing(InteractionHand.MAIN_HAND);
                return true;
            case FEAR:
                fearParticles(level, mob);
                return true;
            case SINK: {
                boolean was = mob.isNoAi();
                mob.getNavigation().stop();
                mob.setNoAi(true);
                double baseY = mob.getY();
                // Example: a mob 1.95 high sinks 1.17. Anything under 1.0 high sinks the 0.6
                // minimum.
                double depth = Math.max(0.6, mob.getBbHeight() * 0.6);
                mob.setPos(mob.getX(), baseY - depth, mob.getZ()); // sink into the floor
                // baseY is the height before sinking. Both the last held ticks and release return
                // the mob to it.
                ACTIVE.add(new Active(mob, SINK, mob.getYRot(), baseY, 50 + RNG.nextInt(30), null, was));
                return true; // ~2.5-4 s buried, then restored
            }
            default:
                return false;
        }
    }

    /** Per-tick: hold a frozen/held mob's pose (or position). */
    private static void hold(Active omen) {
        switch (omen.kind) {
            case STARE: {
                omen.mob.getNavigation().stop();
                // Keep tracking the player so the stare reads as locked-on.
                float yaw = (omen.target != null && omen.target.isAlive())
                    ? yawTo(omen.mob, omen.target) : omen.lockYaw;
                omen.mob.setYHeadRot(yaw);
                omen.mob.setYBodyRot(yaw);
                omen.mob.setYRot(yaw);
                break;
            }
            case FREEZE:
                omen.mob.getNavigation().stop();
                omen.mob.setDeltaMovement(0, 0, 0);
                break;
            case TURN:
                // Keep the flipped heading so the turn reads as a held, wrong-facing glitch.
                omen.mob.setYRot(omen.lockYaw);
                omen.mob.setYBodyRot(omen.lockYaw);
                omen.mob.setYHeadRot(omen.lockYaw);
                break;
            case SINK: {
                // On the last tick snap back to the surface so the dig-in ends cleanly.
                if (omen.ticksLeft <= 1) {
                    omen.mob.setPos(omen.mob.getX(), omen.baseY, omen.mob.getZ());
                    break;
                }
                // The sunken position is pinned and motion zeroed on every tick until then.
                double depth = Math.max(0.6, omen.mob.getBbHeight() * 0.6);
                omen.mob.setPos(omen.mob.getX(), omen.baseY - depth, omen.mob.getZ());
                omen.mob.setDeltaMovement(0, 0, 0);
                break;
            }
            default:
                break; // SWING/WHISPER/CALL/FEAR are instantaneous; nothing held
        }
    }

    /** Undo any lingering AI change, and the sunken position for SINK. */
    private static void release(Active omen) {
        try {
            // Runs for every kind, including TURN, whose stored flag is the one it already had.
            omen.mob.setNoAi(omen.wasNoAi);
            if (omen.kind == SINK) omen.mob.setPos(omen.mob.getX(), omen.baseY, omen.mob.getZ());
        } catch (Throwable ignored) {
        }
    }

    /** Release every held mob and clear the list. */
    public static void restoreAll() {
        // Without this, any mob still held keeps the AI flag, and for SINK the lowered height, the
        // omen gave it.
        for (Active omen : ACTIVE) release(omen);
        ACTIVE.clear();
    }

    /** A creepy mob call picked from the glitch-audio family, used by the CALL flavour. */
    private static SoundEvent pickCall() {
        switch (RNG.nextInt(4)) {
            case 0:  return ModSounds.ILLUSION_CREEPER;
            case 1:  return ModSounds.GHOST_SIGH;
            case 2:  return ModSounds.DISTORTED_BREATH;
            default: return ModSounds.ILLUSION_BOW_DRAW;
        }
    }

    /** Dark smoke and ash around the mob (the FEAR flicker). */
    private static void fearParticles(ServerLevel level, Mob mob) {
        // Centred at 60% of the mob's height, spread over half its width and 45% of its height.
        double x = mob.getX(), y = mob.getY() + mob.getBbHeight() * 0.6, z = mob.getZ();
        double sx = mob.getBbWidth() * 0.5, sy = mob.getBbHeight() * 0.45;
        level.sendParticles(ParticleTypes.ASH, x, y, z, 6 + RNG.nextInt(6), sx, sy, sx, 0.01);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 2 + RNG.nextInt(3), sx, sy, sx, 0.005);
    }

    private static void playAt(ServerLevel level, Mob mob, SoundEvent sound, float vol, float pitch) {
        if (sound == null) return;
        // A null player means no listener is excluded.
        level.playSound(null, mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(),
            sound, SoundSource.HOSTILE, vol, pitch);
    }

    /** Yaw that points {@code mob} at {@code target} (MC body-yaw convention). */
    private static float yawTo(Mob mob, ServerPlayer target) {
        double dx = target.getX() - mob.getX();
        double dz = target.getZ() - mob.getZ();
        // atan2 measures from +X, while yaw 0 faces +Z. For a target due +Z, atan2 gives 90, so
        // the yaw is 0.
        return (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }
}
