// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie (also used for the husk): an undead melee monster that
// burns in the sun (husks do not) and attacks its target.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
    }

    /**
     * Husks share this class here; in Minecraft the Husk subclass returns false instead.
     */
    protected boolean isSunSensitive() {
        return getType() != EntityType.HUSK;
    }

    @Override
    public void aiStep() {
        // No helmet check here; in Minecraft a worn helmet takes damage instead of the zombie
        // burning.
        if (isAlive() && isSunSensitive() && isSunBurnTick()) igniteForSeconds(8.0F);
        super.aiStep();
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
