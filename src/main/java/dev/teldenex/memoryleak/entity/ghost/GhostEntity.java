package dev.teldenex.memoryleak.entity.ghost;

import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A ghost bound to a player (or the Watcher). Follows its owner, freezes and
 * dissolves when looked at, and vanishes once the owner is lost.
 */
public class GhostEntity extends Monster {
    private static final EntityDataAccessor<Integer> PHASE_ID =
            SynchedEntityData.defineId(GhostEntity.class, EntityDataSerializers.INT);
    /** Ghost skin visual variant (synced). */
    private static final EntityDataAccessor<Integer> SKIN_ID =
            SynchedEntityData.defineId(GhostEntity.class, EntityDataSerializers.INT);

    /**
     * Saves and synced data hold the ordinal, so reordering or inserting constants changes what
     * existing ghosts load as.
     */
    public enum Phase { WAITING, FOLLOWING, WATCHING, POINTING }

    private UUID ownerUuid;
    private int ageTicks = 0;
    private int soundCooldown = 60;
    private int attackCooldown = 0;
    /** The Watcher: stands still and watches its owner from a distance. */
    private boolean watcher = false;
    /** Ticks remaining until this ghost finally goes cold (-1 = not dissolving). */
    private int dissolveTicks = -1;
    /** Cooldown between teleport-catchups, so a ghost the player can't keep up
     *  with doesn't thrash. */
    private int catchupCooldown = 0;
    /** Consecutive ticks the ghost has been looked at; after a short hold it
     *  dissolves. */
    private int seenTicks = 0;
    /** Ticks left of the "pointing" gesture. */
    private int pointTicks = 0;

    public GhostEntity(EntityType<? extends GhostEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.xpReward = 0;
        this.setInvulnerable(true);
    }

    public static AttributeSupplier.Builder createGhostAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.21)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE_ID, Phase.WAITING.ordinal());
        builder.define(SKIN_ID, 1);
    }

    @Override
    protected void registerGoals() {
        // Floating is the only goal; all other movement is driven from tick().
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    public void bindToPlayer(Player player) {
        this.ownerUuid = player.getUUID();
        // Skin 0 marks a bound ghost, 2 the Watcher, and 1 an unbound one.
        this.setSkin(0);
        this.setPhase(Phase.WATCHING);
    }

    /** Makes this ghost the Watcher: it stands still and watches the player
     *  until they come close or look at it. */
    public void bindAsWatcher(Player player) {
        this.ownerUuid = player.getUUID();
        this.watcher = true;
        this.setSkin(2);
        this.setPhase(Phase.WATCHING);
    }

    public Optional<UUID> getOwnerUUID() {
        return Optional.ofNullable(ownerUuid);
    }

    /** True for the Watcher. */
    public boolean isWatcher() {
        return watcher;
    }

    /** Visual skin variant. */
    public int getSkin() {
        return this.entityData.get(SKIN_ID);
    }

    public void setSkin(int skin) {
        this.entityData.set(SKIN_ID, skin);
    }

    public Phase getPhase() {
        Phase[] values = Phase.values();
        // Phase is stored as a raw ordinal and loaded from saves unchecked, so floorMod folds any
        // out-of-range or negative value back into the enum instead of throwing; with four phases,
        // 5 reads as FOLLOWING and -1 as POINTING.
        return values[Math.floorMod(this.entityData.get(PHASE_ID), values.length)];
    }

    public void setPhase(Phase phase) {
        this.entityData.set(PHASE_ID, phase.ordinal());
    }

    @Override
    public void tick() {
        super.tick();
        // Server-only from here; the client still runs super.tick and picks up phase and skin
        // through synced data.
        if (this.level().isClientSide()) return;
        ageTicks++;

        // Below 20 integrity the ghost lingers twice as long.
        double integ = currentIntegrity();
        // At 20 ticks a second, 700 ticks is 35 seconds and 1400 is 70.
        int lifespan = integ < 20 ? 1400 : 700;
        if (ageTicks > lifespan) { vanish(); return; }

        // The ghost can phase out of existence if it has nothing to follow.
        Player owner = resolveOwner();
        if (owner == null || owner.isDeadOrDying()) {
            // The Watcher keeps its original owner and never picks up a new one.
            if (!watcher) owner = nearestPlayer(); // the regular ghost roams for a new host
        }
        if (owner == null || owner.isRemoved() || owner.isDeadOrDying()) {
            // A ghost with no one to follow still lasts its first 200 ticks (10 seconds) before
            // vanishing.
            if (ageTicks > 200) vanish();
            return;
        }

        this.getLookControl().setLookAt(owner, 10.0F, 10.0F);

        // A spooked ghost dissolves in a few seconds instead of snapping away.
        if (dissolveTicks >= 0) { tickDissolve(); return; }

        if (watcher) { tickWatcher(owner); return; }

        double dist = this.distanceTo(owner);
        if (integ >= 25) {
            // While any player looks at it, it freezes in place; held in view
            // long enough, it dissolves.
            if (isLookedAtByAnyPlayer()) {
                this.getNavigation().stop();
                this.setDeltaMovement(Vec3.ZERO);
                if (owner != null) this.getLookControl().setLookAt(owner, 30.0F, 30.0F);
                this.setPhase(Phase.WATCHING); // holds a stiff "watching" pose while stilled
                // The hold is re-rolled every tick from 34 to 59 ticks, so a ghost held in view
                // goes after roughly 1.7 to 3 seconds but not at a fixed count.
                int hold = 34 + this.random.nextInt(26); // ~1.7-3s of undivided attention
                if (++seenTicks > hold) { startDissolve(); }
                return;
            }
            seenTicks = 0;
            // In this branch integrity is at least 25, so the strike deals the lowest tier of 2
            // damage.
            if (dist < 5.0) { teleportBehind(owner); strike(owner); vanish(); return; }
            // Far away it follows; closer it stops and watches, now and then pointing.
            if (dist > 14.0) {
                this.setPhase(Phase.FOLLOWING);
                this.getNavigation().moveTo(owner, 0.95);
                maybeFootstep();
            } else if (pointTicks > 0) {
                // Holds the pointing gesture until it runs out.
                pointTicks--;
                this.setPhase(Phase.POINTING);
                this.getNavigation().stop();
            } else {
                this.setPhase(Phase.WATCHING);
                this.getNavigation().stop();
                // At 0.012 per tick, a pointing gesture starts about once every 83 ticks on
                // average.
                if (this.random.nextFloat() < 0.012f) {
                    // The gesture lasts 26 to 60 ticks.
                    pointTicks = 26 + this.random.nextInt(35); // ~1.3-3s
                    this.level().playSound(null, this.blockPosition(),
                            ModSounds.GHOST_POINT, SoundSource.HOSTILE, 0.55f,
                            0.85f + this.random.nextFloat() * 0.2f);
                }
            }
        } else {
            this.setPhase(Phase.FOLLOWING);
            // If the player outpaces it, blink it back into reach. A short
            // cooldown stops it thrashing right at range.
            if (catchupCooldown > 0) catchupCooldown--;
            // Stepping above the ghost's head (a staircase, a ledge) also triggers
            // the catch-up - a tall step-wall isn't an escape.
            double climb = owner.getY() - this.getY();
            if (catchupCooldown <= 0 && (dist > 22 || climb > 3)) {
                teleportBehind(owner);
                // A climb catch-up rearms after 30 ticks; a distance catch-up after 60.
                catchupCooldown = climb > 3 ? 30 : 60;
                // Distance is re-measured after the blink so the strike check below uses the new
                // position.
                dist = this.distanceTo(owner);
            }
            this.getNavigation().moveTo(owner, 1.35);
            maybeFootstep();

            // Below 15 integrity it breaks blocks around it more often.
            float breakChance = integ < 15 ? 0.05f : 0.03f;
            if (this.random.nextFloat() < breakChance) breakBlockNear();

            // The cooldown only counts down on ticks spent within 2.6 blocks, because the
            // decrement is skipped outside range; it starts at 0, so the first tick in range
            // strikes at once.
            if (dist < 2.6 && --attackCooldown <= 0) {
                attackCooldown = integ < 15 ? 18 : 25; // it hits faster the lower it gets
                strike(owner);
            }
            // At 0.004 per tick, an aggressive ghost lasts about 250 ticks on average before
            // blinking out.
            if (this.random.nextFloat() < 0.004f) { vanish(); return; }
        }

        if (this.level() instanceof ServerLevel sl && this.random.nextFloat() < 0.4f) {
            sl.sendParticles(ParticleTypes.SOUL,
                    this.getX(), this.getY() + 1.0, this.getZ(),
                    1, 0.15, 0.3, 0.15, 0.01);
        }

        if (--soundCooldown <= 0) {
            soundCooldown = 80 + this.random.nextInt(120);
            this.level().playSound(null, this.blockPosition(), ModSounds.GHOST_SIGH,
                    SoundSource.HOSTILE, 0.6f, 0.9f + this.random.nextFloat() * 0.2f);
        }
    }

    /** The Watcher: stays put and turns to follow its victim. It vanishes if
     *  they come within 12 blocks, and begins to dissolve once any player looks
     *  at it. */
    private void tickWatcher(Player owner) {
        // ageTicks counts from spawn, so time before binding also counts toward the 600.
        if (ageTicks > 600) { vanish(); return; } // gives up after 30 seconds
        this.getNavigation().stop();
        this.getLookControl().setLookAt(owner, 30.0F, 30.0F);
        double dist = this.distanceTo(owner);
        if (dist < 12) { vanish(); return; }
        if (isLookedAtByAnyPlayer()) { startDissolve(); return; }
        if (--soundCooldown <= 0) {
            soundCooldown = 200 + this.random.nextInt(200);
            this.level().playSound(null, this.blockPosition(), ModSounds.GHOST_SIGH,
                    SoundSource.HOSTILE, 0.35f, 0.7f + this.random.nextFloat() * 0.15f);
        }
    }

    /** True if {@code viewer} is looking at this ghost (within tight FOV). */
    private boolean isLookedAtBy(Player viewer) {
        Vec3 eye = viewer.getEyePosition();
        Vec3 look = viewer.getViewVector(1.0f).normalize();
        Vec3 toGhost = new Vec3(
                this.getX() - eye.x, this.getY() + this.getBbHeight() * 0.5 - eye.y,
                this.getZ() - eye.z);
        // A viewer whose eye sits at the ghost's centre counts as looking; this also avoids
        // normalizing a zero-length vector.
        if (toGhost.lengthSqr() < 0.0001) return true;
        // The dot product is the cosine of the angle off the view line; cos 10° is about 0.985.
        return toGhost.normalize().dot(look) > 0.985; // ~10° cone
    }

    private Player resolveOwner() {
        Optional<UUID> id = this.getOwnerUUID();
        if (id.isEmpty() || !(this.level() instanceof ServerLevel serverLevel)) return null;
        Entity entity = serverLevel.getEntity(id.get());
        return entity instanceof Player player ? player : null;
    }

    private Player nearestPlayer() {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player p : this.level().players()) {
            // Spectators, creative players and dying players are never picked as a new host.
            if (p.isSpectator() || p.isCreative() || p.isDeadOrDying()) continue;
            double d = p.distanceToSqr(this);
            if (d < best) { best = d; nearest = p; }
        }
        return nearest;
    }

    /** True if any non-spectator player within 64 blocks is looking at this ghost. */
    private boolean isLookedAtByAnyPlayer() {
        for (Player p : this.level().players()) {
            // Comparing squared distance against 64 * 64 = 4096 avoids a square root; creative
            // players are not skipped here, so they can still freeze a ghost.
            if (p.isSpectator() || p.distanceToSqr(this) > 64 * 64) continue;
            if (isLookedAtBy(p)) return true;
        }
        return false;
    }

    /** Plays the vanish sound and removes the ghost. */
    private void vanish() {
        this.level().playSound(null, this.blockPosition(),
                ModSounds.GHOST_VANISH, SoundSource.HOSTILE, 0.7f, 1.0f);
        this.discard();
    }

    /** Begin the spooked-dissolve: stop dead, then shrink into smoke over ~1-2s. */
    private void startDissolve() {
        // Repeated calls neither restart nor extend a dissolve that is already running.
        if (dissolveTicks >= 0) return;
        // The countdown is 20 to 40 ticks.
        dissolveTicks = 20 + this.random.nextInt(21);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.level().playSound(null, this.blockPosition(), ModSounds.GHOST_SIGH,
                SoundSource.HOSTILE, 0.5f, 0.6f + this.random.nextFloat() * 0.1f);
    }

    private void tickDissolve() {
        // A dissolving ghost holds still.
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        Player owner = resolveOwner();
        if (owner != null) this.getLookControl().setLookAt(owner, 10.0F, 10.0F);
        // Smoke swells as it thins out, then it's gone on the last tick.
        spawnSmoke(dissolveTicks <= 8 ? 6 : 2);
        // With dissolveTicks starting at N, smoke is emitted for N+1 ticks; the denser puffs cover
        // the last nine, from 8 down to 0.
        if (--dissolveTicks < 0) {
            spawnSmoke(14);
            vanish();
        }
    }

    private void spawnSmoke(int count) {
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SMOKE,
                    this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                    count, 0.25, 0.45, 0.25, 0.01);
        }
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Current integrity (server-side); full health if not in a world/state. */
    private double currentIntegrity() {
        // Falls back to 100 off a server level, which keeps client-side callers in the calm
        // branch.
        if (this.level() instanceof ServerLevel sl) {
            return WorldIntegrityState.get(sl).getIntegrity();
        }
        return 100;
    }

    /** Warps it behind the player, turned to face them. */
    private void teleportBehind(Player owner) {
        Vec3 look = owner.getLookAngle();
        // Only the horizontal part of the unit look vector is used, so the 1.6-block offset
        // shrinks as the owner looks steeply up or down.
        double bx = owner.getX() - look.x * 1.6;
        double bz = owner.getZ() - look.z * 1.6;
        this.snapTo(bx, owner.getY(), bz, owner.getYRot() + 180.0f, 0.0f);
        // The sound plays at the ghost's new position, since it has already moved.
        this.level().playSound(null, this.blockPosition(),
                ModSounds.GHOST_VANISH, SoundSource.HOSTILE, 0.8f, 0.55f);
    }

    /** Strikes the owner; damage grows as integrity falls. */
    private void strike(Player owner) {
        this.swing(InteractionHand.MAIN_HAND);
        if (this.level() instanceof ServerLevel sl) {
            double integ = currentIntegrity();
            // Below 15 integrity a strike deals 6, from 15 up to 25 it deals 4, and otherwise 2.
            float dmg = integ < 15 ? 6.0f : integ < 25 ? 4.0f : 2.0f;
            owner.hurtServer(sl, sl.damageSources().mobAttack(this), dmg);
        }
    }

    /** Destroys a random solid block directly beside the ghost. */
    private void breakBlockNear() {
        if (this.level() instanceof ServerLevel sl) {
            // The target is one of the four horizontal neighbours at the ghost's feet level.
            BlockPos p = this.blockPosition().relative(
                    Direction.from2DDataValue(this.random.nextInt(4)));
            BlockState state = sl.getBlockState(p);
            // Passing true makes the broken block drop its items.
            if (!state.isAir() && state.isSolidRender()) sl.destroyBlock(p, true);
        }
    }

    private void maybeFootstep() {
        if (this.random.nextFloat() < 0.06f) {
            this.level().playSound(null, this.blockPosition(),
                    ModSounds.GHOST_STEP, SoundSource.HOSTILE, 0.5f,
                    0.9f + this.random.nextFloat() * 0.2f);
        }
    }

    /**
     * Together with checkDespawn, this keeps the ghost from despawning naturally; it leaves only
     * through vanish().
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void checkDespawn() {}

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // With no owner the key is left out and loads back as null.
        this.getOwnerUUID().ifPresent(uuid -> output.store("Owner", UUIDUtil.CODEC, uuid));
        output.putInt("Phase", this.entityData.get(PHASE_ID));
        output.putInt("AgeTicks", ageTicks);
        output.putInt("Watcher", watcher ? 1 : 0);
        // Persisted so the ghost keeps its skin across reloads.
        output.putInt("Skin", this.entityData.get(SKIN_ID));
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.ownerUuid = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        // Dissolve, sighting, pointing and cooldown counters are not saved, so a reloaded ghost
        // starts those fresh.
        this.entityData.set(PHASE_ID, input.getIntOr("Phase", Phase.WAITING.ordinal()));
        this.ageTicks = input.getIntOr("AgeTicks", 0);
        this.watcher = input.getIntOr("Watcher", 0) != 0;
        // The fallback of 1 matches the default set in defineSynchedData.
        this.entityData.set(SKIN_ID, input.getIntOr("Skin", 1));
    }
}
