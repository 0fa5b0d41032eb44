// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RangedAttackGoal: keep the target in range and shoot it every
// attackInterval ticks.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob shooter;
    private final double speedModifier;
    private final int attackInterval;
    private final float attackRadius;
    private int attackTime;

    public RangedAttackGoal(RangedAttackMob shooter, double speedModifier, int attackInterval, float attackRadius) {
        this.shooter = shooter;
        this.mob = (Mob) shooter;
        this.speedModifier = speedModifier;
        this.attackInterval = attackInterval;
        this.attackRadius = attackRadius;
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive() && !t.isSpectator();
    }

    @Override
    public void start() {
        mob.setAggressive(true);
        attackTime = attackInterval;
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null) return;
        mob.getLookControl().setLookAt(t, 30.0F, 30.0F);
        double dist = mob.distanceTo(t);
        boolean seen = mob.getSensing().hasLineOfSight(t);
        if (dist > attackRadius || !seen) mob.getNavigation().moveTo(t, speedModifier);
        else mob.getNavigation().stop();
        // This stub fires on a fixed attackInterval, while Minecraft's goal first needs the target
        // in sight for several ticks and spaces its shots between a minimum and a maximum interval
        // scaled by distance.
        if (--attackTime <= 0 && seen && dist <= attackRadius) {
            shooter.performRangedAttack(t, (float) Math.max(0.1, Math.min(1.0, dist / attackRadius)));
            attackTime = attackInterval;
        }
    }
}
