// Stand-in for Minecraft's net.minecraft.world.entity.monster.Spider: a melee monster (no sun burn).
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;

public class Spider extends Monster {
    public Spider(EntityType<? extends Spider> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 16.0).add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    /**
     * Only floating and melee here; Minecraft's Spider also climbs walls, leaps at its target and
     * picks targets itself.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, true));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return entitySound("entity.spider.ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return entitySound("entity.spider.hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return entitySound("entity.spider.death");
    }
}
