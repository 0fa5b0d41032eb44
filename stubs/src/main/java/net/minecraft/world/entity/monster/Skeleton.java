// Stand-in for Minecraft's net.minecraft.world.entity.monster.Skeleton (also used for the stray and the bogged): an
// undead archer that burns in the sun. Its "arrow" hits at once (no projectile entity in the stand-in).
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Skeleton extends Monster implements RangedAttackMob {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        // Only floating and shooting are registered, with no target goals, while Minecraft's
        // skeleton also flees the sun, strolls, looks at players, picks its own targets and uses a
        // bow attack goal.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(4, new RangedAttackGoal(this, 1.0, 20, 15.0F));
    }

    /** Spawns with a bow in its main hand. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
                                        SpawnGroupData groupData) {
        setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    public void aiStep() {
        // The stub sets the skeleton alight whatever it wears, while in Minecraft a helmet takes
        // the damage in its place.
        if (isAlive() && isSunBurnTick()) igniteForSeconds(8.0F);
        super.aiStep();
    }

    /** Shoots the target (power: 0.1-1 distance factor): 2-4 damage, halved up close, when in sight within 24 blocks. */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        if (!(level() instanceof ServerLevel sl) || target.level() != sl) return;
        swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        playSound(entitySound("entity.skeleton.shoot"), 1.0F, 1.0F / (random.nextFloat() * 0.4F + 0.8F));
        if (distanceTo(target) > 24.0F || !getSensing().hasLineOfSight(target)) return;
        float damage = (2.0F + random.nextInt(3)) * Math.max(0.5F, Math.min(1.0F, power));
        target.hurtServer(sl, sl.damageSources().mobProjectile(this, this), damage);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return typeSound("ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return typeSound("hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return typeSound("death");
    }
}
