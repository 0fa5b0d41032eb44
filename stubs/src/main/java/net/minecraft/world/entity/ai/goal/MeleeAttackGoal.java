// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MeleeAttackGoal: walk to the mob's target and hit it when in reach.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private int cooldown;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        // followingTargetEvenIfNotSeen is ignored here; vanilla uses it to keep chasing a target
        // the mob can no longer see.
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive() && !t.isSpectator();
    }

    @Override
    public void start() {
        mob.setAggressive(true);
        cooldown = 0;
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
        mob.getNavigation().moveTo(t, speedModifier);
        if (cooldown > 0) cooldown--;
        double reach = mob.getBbWidth() * 2.0F * mob.getBbWidth() * 2.0F + t.getBbWidth();
        if (cooldown <= 0 && mob.distanceToSqr(t) <= reach && mob.level() instanceof ServerLevel sl) {
            cooldown = 20;
            mob.doHurtTarget(sl, t);
        }
    }
}
