package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.entity.nullmob.NullEntity;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Periodically stages mob incidents near a player — sheep or cows freezing to stare at the player,
 * every nearby mob staring at once, mobs hopping about, or one mob walking straight at the player.
 * Frozen mobs get their AI disabled, navigation stopped and head turned toward the player, and are
 * released after a short duration with their previous no-AI state restored.
 * <p>Server-side.
 */
public final class MobEvents {
    private static final Random RNG = new Random();

    private static final double RADIUS = 20.0;
    private static int cooldown = 200;

    private static final int HERD = 0;        // nearby sheep freeze and stare, then scatter
    private static final int COW = 1;         // lock every cow nearby to stare at the player
    private static final int CROWD = 2;       // every nearby mob freezes and stares at the player
    private static final int HOP = 3;         // a few random mobs leap about wildly
    private static final int APPROACH = 4;    // one random mob walks straight at the player
    private static final int HOP_SIMPLE = 5;  // a few random mobs do plain small hops
    private static final int KINDS = 6;

    private static final class Active {
        final Mob mob;
        final int kind;
        final ServerPlayer target;
        final boolean wasNoAi;
        int ticksLeft;
        final boolean scatter;

        Active(Mob mob, int kind, ServerPlayer target, boolean wasNoAi, int ticksLeft, boolean scatter) {
            this.mob = mob;
            this.kind = kind;
            this.target = target;
            this.wasNoAi = wasNoAi;
            this.ticksLeft = ticksLeft;
            this.scatter = scatter;
        }
    }

    private static final List<Active> ACTIVE = new ArrayList<>();

    // Public kinds, for use with force().
    public static final int FORCE_HERD = HERD;
    public static final int FORCE_COW = COW;
    public static final int FORCE_CROWD = CROWD;
    public static final int FORCE_HOP = HOP;
    public static final int FORCE_APPROACH = APPROACH;
    public static final int FORCE_HOP_SIMPLE = HOP_SIMPLE;

    private MobEvents() {
    }

    public static void tick(MinecraftServer server, double integrity) {
        // Advance already-staged events regardless of cooldown so they always expire.
        if (!ACTIVE.isEmpty()) {
            Iterator<Active> it = ACTIVE.iterator();
            while (it.hasNext()) {
                Active a = it.next();
                // Post-decrement: the entry is done once the count had already reached zero, so
                // ticksLeft = 80 holds for 80 ticks and releases on the 81st.
                boolean done = a.ticksLeft-- <= 0;
                try {
                    // A dead or removed mob only gets its AI flag back; it never scatters or plays
                    // the laugh.
                    if (!a.mob.isAlive() || a.mob.isRemoved()) { a.mob.setNoAi(a.wasNoAi); it.remove(); continue; }
                    if (!done) { hold(a); continue; }
                    release(a);
                    it.remove();
                } catch (Throwable ignored) {
                    // A bad mob reference must never break the loop or leave it staged forever.
                    try { release(a); } catch (Throwable ignoredToo) { }
                    it.remove();
                }
            }
        }

        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.metaEffects || !cfg.mobEvents) return;
        if (integrity < cfg.mobEventsFloor) return;
        // The cooldown only counts down while effects are enabled and integrity is at or above the
        // floor. If the governor then refuses, it stays at or below zero, so the next eligible
        // tick tries again.
        if (--cooldown > 0) return;
        // Global event cap.
        if (!EventGovernor.allow(2, 6)) return;

        // The floor is kept at least 1 below 100 so there is never a divide by zero. Example:
        // floor 20 gives span 80; integrity 60 gives frac 0.5, so the cooldown is 1600..3199 minus
        // 600, which is 1000..2599 ticks.
        double span = Math.max(1.0, 100.0 - cfg.mobEventsFloor);
        float frac = (float) Math.min(1.0, Math.max(0.0, (100.0 - integrity) / span));
        cooldown = (1600 + RNG.nextInt(1600)) - (int) (1200.0f * frac);
        // At frac 1 the range 400..1999 is clamped to at least 600.
        if (cooldown < 600) cooldown = 600;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                // Each player rolls one random kind, and the first player who gets any event ends
                // the pass. The cooldown is reset even if no player gets one.
                if (fire(level, player, RNG.nextInt(KINDS))) return; // one event at a time
            }
        }
    }

    /** Living mobs within {@link #RADIUS} of the player, excluding our own entities and mobs already staged. */
    private static List<Mob> nearbyMobs(ServerLevel level, ServerPlayer player) {
        AABB box = player.getBoundingBox().inflate(RADIUS);
        return level.getEntitiesOfClass(Mob.class, box, m ->
                m.isAlive()
                        && !(m instanceof GhostEntity)      // our entities — never interfere
                        && !(m instanceof NullEntity)
                        && !m.isNoAi()                      // already frozen (by an omen, say)
                        && !isActive(m));                   // one event at a time per mob
    }

    /**
     * Identity check, so a mob is never staged twice at once.
     */
    private static boolean isActive(Mob mob) {
        for (Active a : ACTIVE) {
            if (a.mob == mob) return true;
        }
        return false;
    }

    /** Force a specific mob event now. Returns true if one was staged. Defensive. */
    public static boolean force(ServerLevel level, ServerPlayer player, int kind) {
        try {
            return fire(level, player, kind);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns true only if at least one mob was staged. COW with no cows nearby stages nothing and
     * returns false.
     */
    private static boolean fire(ServerLevel level, ServerPlayer player, int kind) {
        try {
        List<Mob> mobs = nearbyMobs(level, player);
        if (mobs.isEmpty()) return false;

        int count = 0;
        switch (kind) {
            case HERD -> {
                // Nearby sheep freeze and stare at the player; they scatter on release.
                List<Mob> sheep = new ArrayList<>();
                for (Mob m : mobs) if (m.getType() == EntityType.SHEEP) sheep.add(m);
                // A herd needs at least two sheep.
                if (sheep.size() < 2) return false;
                int dur = 80 + RNG.nextInt(40);
                for (Mob m : sheep) { freeze(m, player, HERD, dur, true); count++; }
            }
            case COW -> {
                int dur = 120 + RNG.nextInt(80);
                for (Mob m : mobs) {
                    if (m.getType() != EntityType.COW) continue;
                    freeze(m, player, COW, dur, false);
                    count++;
                }
            }
            case APPROACH -> {
                // One (not all) random mob walks straight at the player.
                Mob m = mobs.get(RNG.nextInt(mobs.size()));
                // APPROACH, HOP and HOP_SIMPLE leave AI on; they record the current flag only so
                // that release restores it.
                ACTIVE.add(new Active(m, APPROACH, player, m.isNoAi(), 70 + RNG.nextInt(50), false));
                count = 1;
            }
            case CROWD -> {
                if (mobs.size() < 2) return false;
                int dur = 50 + RNG.nextInt(40);
                for (Mob m : mobs) { freeze(m, player, CROWD, dur, false); count++; }
            }
            case HOP -> {
                // A few random nearby mobs leap about wildly.
                List<Mob> chosen = new ArrayList<>(mobs);
                Collections.shuffle(chosen, RNG);
                // Picks 1..3 mobs, or fewer if fewer are nearby. HOP_SIMPLE picks 1..4.
                int n = Math.min(chosen.size(), 1 + RNG.nextInt(3));
                int dur = 40 + RNG.nextInt(40);
                for (int i = 0; i < n; i++) ACTIVE.add(new Active(chosen.get(i), HOP, null, chosen.get(i).isNoAi(), dur, false));
                count = n;
            }
            case HOP_SIMPLE -> {
                // Gentler variant: a few random nearby mobs do plain small hops.
                List<Mob> chosen = new ArrayList<>(mobs);
                Collections.shuffle(chosen, RNG);
                int n = Math.min(chosen.size(), 1 + RNG.nextInt(4));
                int dur = 60 + RNG.nextInt(60);
                for (int i = 0; i < n; i++) ACTIVE.add(new Active(chosen.get(i), HOP_SIMPLE, null, chosen.get(i).isNoAi(), dur, false));
                count = n;
            }
            default -> { return false; }
        }
        return count >= 1;
        } catch (Throwable ignored) {
            return false; // a bad mob reference must never break spawning/ticking
        }
    }

    /** Freeze one mob facing the player and stage it into {@link #ACTIVE} for the given kind. */
    private static void freeze(Mob mob, ServerPlayer player, int kind, int ticks, boolean scatter) {
        boolean wasNoAi = mob.isNoAi();
        mob.getNavigation().stop();
        mob.setNoAi(true);
        aimHead(mob, player);
        ACTIVE.add(new Active(mob, kind, player, wasNoAi, ticks, scatter));
    }

    private static void hold(Active a) {
        switch (a.kind) {
            // Keep staring at the player.
            case COW, CROWD, HERD -> {
                // Navigation is stopped and the head re-aimed every tick so the stare follows a
                // moving player. Once the target is gone, the mob stays frozen where it faces.
                if (a.target != null && a.target.isAlive()) { a.mob.getNavigation().stop(); aimHead(a.mob, a.target); }
            }
            case HOP -> {
                // Each time it touches the ground, launch a high leap in a random direction.
                Vec3 v = a.mob.getDeltaMovement();
                if (a.mob.onGround()) {
                    double ang = RNG.nextDouble() * Math.PI * 2.0;
                    double launch = 0.95 + RNG.nextDouble() * 0.25;
                    // The horizontal kick of 0.34 adds to the current motion, while the vertical
                    // speed of 0.95..1.2 replaces it.
                    a.mob.setDeltaMovement(v.x + Math.cos(ang) * 0.34, launch, v.z + Math.sin(ang) * 0.34);
                }
            }
            case APPROACH -> {
                // Flat-out pursuit: the navigator runs it straight at the player the whole time.
                if (a.target != null && a.target.isAlive()) {
                    a.mob.getNavigation().moveTo(a.target, 1.0D);
                    a.mob.getLookControl().setLookAt(a.target, 30.0f, 30.0f);
                }
            }
            case HOP_SIMPLE -> {
                // A single ordinary jump each time it lands, damping horizontal motion.
                Vec3 v = a.mob.getDeltaMovement();
                if (a.mob.onGround()) a.mob.setDeltaMovement(v.x * 0.5, 0.42, v.z * 0.5);
            }
            default -> { }
        }
    }

    private static void release(Active a) {
        try {
            a.mob.setNoAi(a.wasNoAi);
            // Released herd sheep scatter away from the player with a laugh.
            if (a.kind == HERD && a.scatter && a.target != null) {
                double dx = a.mob.getX() - a.target.getX();
                double dz = a.mob.getZ() - a.target.getZ();
                double len = Math.sqrt(dx * dx + dz * dz);
                // A mob standing directly over the player has no away direction, so a random one
                // is used. The second check covers a random vector that is itself near zero.
                if (len < 0.001) { dx = RNG.nextDouble() - 0.5; dz = RNG.nextDouble() - 0.5; len = Math.sqrt(dx * dx + dz * dz); }
                if (len > 0.001) {
                    // Unit direction times 0.5 horizontally, with a small 0.18 lift.
                    a.mob.setDeltaMovement((dx / len) * 0.5D, 0.18D, (dz / len) * 0.5D);
                }
                if (a.mob.level() instanceof ServerLevel sl) {
                    sl.playSound(null, a.mob.getX(), a.mob.getY() + a.mob.getBbHeight() * 0.5D, a.mob.getZ(),
                            ModSounds.ILLUSION_LAUGH, SoundSource.HOSTILE, 0.5f, 0.5f + RNG.nextFloat() * 0.3f);
                }
            }
        } catch (Throwable ignored) {
            // Never let a released-mob cleanup throw and corrupt a tick.
        }
    }

    /** Restore every staged mob's AI state and clear all events so nothing is left disabled. */
    public static void restoreAll() {
        // Only the AI flag is restored here; there is no scatter or sound.
        for (Active a : ACTIVE) {
            try { a.mob.setNoAi(a.wasNoAi); } catch (Throwable ignored) { }
        }
        ACTIVE.clear();
    }

    private static void aimHead(Mob mob, ServerPlayer target) {
        float yaw = yawTo(mob, target);
        mob.setYHeadRot(yaw);
        mob.setYBodyRot(yaw);
        mob.setYRot(yaw);
    }

    private static float yawTo(Mob mob, ServerPlayer target) {
        double dx = target.getX() - mob.getX();
        double dz = target.getZ() - mob.getZ();
        // atan2 measures from +X, while Minecraft yaw 0 faces +Z, hence the minus 90. A target due
        // +Z gives atan2 = 90°, so yaw is 0.
        return (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }
}
