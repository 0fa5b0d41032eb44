/*
 * Server-side hostile mob that guards an optional home position and chases players by hand-written
 * tick logic instead of AI goals. Each tick it picks the nearest eligible player within leash plus
 * 24 blocks, walks or teleports back when it is beyond the leash, and otherwise chases, nudges
 * toward and melees that target on a cooldown. One counter removes it after a long stretch with no
 * target, and another teleports it onto a target it has failed to close on. Only age and home
 * survive a save; all counters restart after a reload.
 */
package dev.teldenex.memoryleak.entity.daemon;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The Daemon is a persistent hostile monster that guards a home position.
 *
 * <p>Behaviour:</p>
 * <ul>
 *   <li>Strong: 80 HP, fast-ish, hits hard, applies {@code DARKNESS}.</li>
 *   <li>If it strays further than its leash from its <em>home</em> position,
 *       it walks back, or teleports back when far away.</li>
 *   <li>Doesn't despawn but disappears entirely after
 *       {@value #MAX_LONELY_TICKS} ticks without a player in range.</li>
 * </ul>
 */
public class DaemonEntity extends Monster {

    /**
     * Compared with > in tick, so removal happens on the 401st consecutive targetless tick, about
     * 20 seconds at the normal 20 ticks per second.
     */
    private static final int MAX_LONELY_TICKS = 400;

    private int homeX;
    private int homeY;
    private int homeZ;
    /**
     * While false, tick skips the leash check and treats every player as inside the guarded area.
     */
    private boolean hasHome = false;
    private int ageTicks = 0;
    /**
     * Set to 18 after each melee hit and decremented at the start of every server tick, so hits
     * land at most once every 18 ticks.
     */
    private int attackCd = 0;
    /**
     * First whisper after 60 ticks, then every 70 to 159 ticks.
     */
    private int soundCd = 60;
    private int lonelyTicks = 0;
    private int stuckTicks = 0;

    public DaemonEntity(EntityType<? extends DaemonEntity> type, Level level) {
        super(type, level);
        // Together with the despawn overrides below, this means only vanish or death removes the
        // entity.
        this.setPersistenceRequired();
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createDaemonAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7)
                .add(Attributes.ATTACK_DAMAGE, 6.0);
    }

    @Override
    protected void registerGoals() {
        // The only goal keeps it afloat in water; targeting, movement and attacks all happen in
        // tick.
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    public void setHome(BlockPos pos) {
        this.homeX = pos.getX();
        this.homeY = pos.getY();
        this.homeZ = pos.getZ();
        this.hasHome = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        ageTicks++;
        if (attackCd > 0) attackCd--;
        var cfg = MemoryLeakConfig.get();
        // The leash never goes below 16; for example a configured 20 gives leash 20 and follow
        // range 44.
        double leash = Math.max(16, cfg.daemonLeash);
        double followRange = leash + 24.0;

        Player target = nearestPlayer(followRange);

        // Return home and drop the target when outside the leash.
        if (hasHome) {
            double dHome = Math.sqrt(distanceToSqr(homeX + 0.5, homeY, homeZ + 0.5));
            if (dHome > leash) {
                // If we've wandered way off, teleport home; otherwise nav back.
                if (dHome > leash + 48.0) {
                    // Teleports only beyond leash plus 48 (68 blocks for leash 20) and lands one
                    // block above the stored home Y.
                    snapTo(homeX + 0.5, homeY + 1, homeZ + 0.5, getYRot(), 0);
                } else {
                    getNavigation().moveTo(homeX + 0.5, homeY, homeZ + 0.5, 1.0);
                }
                // Because target is then nulled, the branch below raises lonelyTicks to 1 at most,
                // so a leashed daemon with a player nearby never vanishes.
                if (target != null) lonelyTicks = 0; // a player in range: not lonely, only leashed
                target = null;
            }
        }

        // Returning here also skips melee, particles and whispers while idle.
        if (target == null) {
            lonelyTicks++;
            if (lonelyTicks > MAX_LONELY_TICKS) vanish();
            return;
        }
        lonelyTicks = 0;
        getLookControl().setLookAt(target, 30f, 30f);

        double dist = distanceTo(target);
        // Only teleport to a target it can't reach when the player is inside
        // the guarded area around home.
        boolean playerInGuardedArea = !hasHome
                || Math.sqrt(target.distanceToSqr(homeX + 0.5, homeY, homeZ + 0.5)) <= leash;
        // Counts consecutive ticks the target stays beyond 5 blocks inside the guarded area; on
        // the 161st it teleports onto the player and the count restarts.
        if (dist > 5.0 && playerInGuardedArea) {
            stuckTicks++;
            if (stuckTicks > 160) {
                snapTo(target.getX(), target.getY(), target.getZ(), getYRot(), 0);
                level().playSound(null, blockPosition(), ModSounds.GHOST_VANISH,
                        SoundSource.HOSTILE, 0.7f, 0.4f);
                stuckTicks = 0;
            }
        } else {
            stuckTicks = 0;
        }
        getNavigation().moveTo(target, 1.1);
        // Nudge horizontally toward the player on top of pathfinding.
        Vec3 pull = target.position().subtract(position());
        // The zero-length check avoids normalizing a zero vector; the pull adds 0.10 horizontally
        // per tick only beyond 2 blocks.
        if (pull.lengthSqr() > 0.0001 && dist > 2.0) {
            pull = pull.normalize().scale(0.10);
            setDeltaMovement(getDeltaMovement().add(pull.x, 0, pull.z));
        }

        // Melee when adjacent.
        if (dist < 2.6 && attackCd <= 0) {
            attackCd = 18;
            if (level() instanceof ServerLevel sl) {
                target.hurtServer(sl, sl.damageSources().mobAttack(this), (float) cfg.daemonDamage);
            }
            level().playSound(null, blockPosition(), ModSounds.DISTORTED_BREATH, SoundSource.HOSTILE, 1f, 0.45f);
            // Any failure while applying darkness is swallowed so the rest of the tick still runs.
            try {
                target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0));
            } catch (Throwable ignored) {}
        }

        // Roughly 45 percent of ticks emit one of each particle above the body.
        if (level() instanceof ServerLevel sl && random.nextFloat() < 0.45f) {
            sl.sendParticles(ParticleTypes.SCULK_CHARGE_POP, getX(), getY() + 1.2, getZ(), 1, 0.2, 0.4, 0.2, 0.0);
            sl.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + 1.4, getZ(), 1, 0.15, 0.3, 0.15, 0.02);
        }
        if (--soundCd <= 0) {
            soundCd = 70 + random.nextInt(90);
            level().playSound(null, blockPosition(), ModSounds.DISTORTED_WHISPER,
                    SoundSource.HOSTILE, 0.7f, 0.5f + random.nextFloat() * 0.2f);
        }
    }

    /**
     * Uses a strict less-than against range squared, skips spectators, creative and dying players,
     * and on equal distance keeps the first player in the list.
     */
    private Player nearestPlayer(double range) {
        Player best = null;
        double bestSq = range * range;
        for (Player p : level().players()) {
            if (p.isSpectator() || p.isCreative() || p.isDeadOrDying()) continue;
            double d = p.distanceToSqr(this);
            if (d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    private void vanish() {
        level().playSound(null, blockPosition(), ModSounds.GHOST_VANISH, SoundSource.HOSTILE, 0.6f, 0.5f);
        discard();
    }

    /**
     * Distance never despawns it, and checkDespawn does nothing.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    @Override
    public void checkDespawn() {
    }

    /**
     * Stores hasHome as 1 or 0; lonelyTicks, stuckTicks and cooldowns are not written.
     */
    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("AgeTicks", ageTicks);
        output.putInt("HomeX", homeX);
        output.putInt("HomeY", homeY);
        output.putInt("HomeZ", homeZ);
        output.putInt("HasHome", hasHome ? 1 : 0);
    }

    /**
     * Missing keys default to 0, so an entity saved without a home loads with hasHome false.
     */
    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        ageTicks = input.getIntOr("AgeTicks", 0);
        homeX = input.getIntOr("HomeX", 0);
        homeY = input.getIntOr("HomeY", 0);
        homeZ = input.getIntOr("HomeZ", 0);
        hasHome = input.getIntOr("HasHome", 0) != 0;
    }
}
