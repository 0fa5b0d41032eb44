// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: no pathfinding; each tick the mob moves in a
// straight line toward the goal at speedModifier * MOVEMENT_SPEED blocks, stopping within one block of it.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class PathNavigation {
    private static final double REACHED = 1.0;

    protected final Mob mob;
    protected final Level level;
    private boolean active;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speedModifier = speed;
        this.active = true;
        // Always true here; vanilla returns false when no path to the point can be found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void stop() {
        active = false;
    }

    public boolean isDone() {
        return !active;
    }

    public boolean isInProgress() {
        return active;
    }

    public void tick() {
        if (!active) return;
        double dx = targetX - mob.getX();
        double dy = targetY - mob.getY();
        double dz = targetZ - mob.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist <= REACHED) {
            active = false;
            return;
        }
        double step = Math.min(dist - REACHED, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (step <= 0) return;
        // The position is set directly, passing through blocks; vanilla hands each step to the
        // mob's move control.
        mob.setPos(mob.getX() + dx / dist * step, mob.getY() + dy / dist * step, mob.getZ() + dz / dist * step);
        if (dx * dx + dz * dz > 1.0E-6) mob.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }
}
