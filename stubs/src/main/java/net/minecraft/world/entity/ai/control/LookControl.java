// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: turns the mob's head (and pitch) toward a wanted
// point each tick, at most yMaxRotSpeed / xMaxRotAngle degrees per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;
    private int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    public boolean isLookingAtTarget() {
        return lookAtCooldown > 0;
    }

    public void tick() {
        // With no look target the head is left as it is here; vanilla turns it back toward the
        // body each tick.
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getEyeY();
        double dz = wantedZ - mob.getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz < 1.0E-5 && Math.abs(dy) < 1.0E-5) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horiz));
        mob.setYHeadRot(rotateTowards(mob.getYHeadRot(), yaw, yMaxRotSpeed));
        mob.setXRot(rotateTowards(mob.getXRot(), pitch, xMaxRotAngle));
    }

    private static float rotateTowards(float from, float to, float maxDelta) {
        float diff = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-maxDelta, Math.min(maxDelta, diff));
    }
}
