// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt: on its first tick it thunders and (unless visual only) hurts
// and ignites living entities within 3 blocks; it is gone after a few ticks.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private static final int LIFETIME = 8;

    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && level() instanceof ServerLevel sl) {
            playSound(LivingEntity.entitySound("entity.lightning_bolt.thunder"), 10000.0F, 0.8F + random.nextFloat() * 0.2F);
            playSound(LivingEntity.entitySound("entity.lightning_bolt.impact"), 2.0F, 0.5F + random.nextFloat() * 0.2F);
            if (!visualOnly) {
                for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0))) {
                    if (e.hurtServer(sl, sl.damageSources().lightningBolt(), 5.0F)) e.igniteForSeconds(8.0F);
                }
            }
        }
        if (tickCount >= LIFETIME) discard();
    }
}
