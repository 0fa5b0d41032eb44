// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal: in water the mob swims up.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        // Unlike vanilla, lava and shallow water are not counted.
        return mob.isInWater();
    }

    @Override
    public void tick() {
        if (mob.getRandom().nextFloat() < 0.8F) {
            Vec3 d = mob.getDeltaMovement();
            mob.setDeltaMovement(d.x, d.y + 0.04, d.z);
        }
    }
}
