// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.Sensing: line of sight from the mob's eyes to another entity's
// eyes, blocked by any solid-rendering block on the way.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Sensing {
    private static final double STEP = 0.25;
    private static final double MAX_RANGE = 128.0;

    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    /**
     * Samples the ray every 0.25 blocks against solid-render blocks, uncached; Minecraft's Sensing
     * caches results per tick and clips against collision shapes.
     */
    public boolean hasLineOfSight(Entity target) {
        Level level = mob.level();
        if (target.level() != level) return false;
        double sx = mob.getX(), sy = mob.getEyeY(), sz = mob.getZ();
        double dx = target.getX() - sx, dy = target.getEyeY() - sy, dz = target.getZ() - sz;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist > MAX_RANGE) return false;
        BlockPos last = null;
        for (double t = 0; t <= dist; t += STEP) {
            BlockPos p = BlockPos.containing(sx + dx * t / dist, sy + dy * t / dist, sz + dz * t / dist);
            if (p.equals(last)) continue;
            last = p;
            if (level.getBlockState(p).isSolidRender()) return false;
        }
        return true;
    }
}
