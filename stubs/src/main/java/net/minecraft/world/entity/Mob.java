// Stand-in for Minecraft's net.minecraft.world.entity.Mob: an AI entity. Each server aiStep checks despawn, then runs its goals,
// its navigation (straight line) and its look control, and now and then plays its ambient sound.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private static final double DESPAWN_DISTANCE = 128.0;

    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    protected final LookControl lookControl;
    protected final PathNavigation navigation;
    private final Sensing sensing;
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this, level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    protected void registerGoals() {
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public int getExperienceReward() {
        return xpReward;
    }

    /** A melee hit with this mob's ATTACK_DAMAGE. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        swing(InteractionHand.MAIN_HAND);
        return target.hurtServer(level, level.damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    // ---- hands and spawning ----

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems[hand.ordinal()] = stack;
    }

    /** Sets the mob up as it spawns (kinds with default equipment put it on); returns the group data it was given. */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
                                        SpawnGroupData groupData) {
        return groupData;
    }

    // ---- sun ----

    /** Whether the sun sets this mob alight this tick: daytime, open sky above its eyes, not in water, and a 1 in 25 roll. */
    public boolean isSunBurnTick() {
        Level level = level();
        // Only water stops the burn here; the game also counts rain and powder snow.
        if (level.isClientSide() || !level.isBrightOutside() || isInWater()) return false;
        // The fixed 1.2 in 30 is the game's full-light case; there the chance drops as light
        // falls.
        return random.nextFloat() * 30.0F < 1.2F && level.canSeeSky(BlockPos.containing(getX(), getEyeY(), getZ()));
    }

    // ---- despawn ----

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    /** Removes the mob when no player is within 128 blocks and it may despawn. */
    public void checkDespawn() {
        if (persistenceRequired) return;
        double best = Double.MAX_VALUE;
        for (Player p : level().players()) {
            if (!p.isSpectator()) best = Math.min(best, p.distanceToSqr(this));
        }
        if (best == Double.MAX_VALUE) return; // nobody in the level: stays as it is
        double dist = Math.sqrt(best);
        // Passes the plain distance. The game passes the squared one, uses the category's despawn
        // distance, and also despawns idle mobs at random beyond 32 blocks.
        if (dist > DESPAWN_DISTANCE && removeWhenFarAway(dist)) discard();
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && !level().isClientSide() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    @Override
    protected void serverAiStep() {
        checkDespawn();
        if (isRemoved() || noAi) return;
        if (target != null && (!target.isAlive() || target.level() != level())) target = null;
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        lookControl.tick();
    }

    // ---- sounds ----

    public int getAmbientSoundInterval() {
        return 80;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }
}
