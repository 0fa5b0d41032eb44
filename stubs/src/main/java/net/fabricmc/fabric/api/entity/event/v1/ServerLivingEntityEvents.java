// Stand-in for Fabric API's net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents: death events fired by LivingEntity.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {}

    /** Fired when damage would kill the entity; any listener returning false cancels the death. */
    public static final Event<AllowDeath> ALLOW_DEATH = EventFactory.createArrayBacked(AllowDeath.class, listeners -> (entity, source, amount) -> {
        for (AllowDeath l : listeners) {
            if (!l.allowDeath(entity, source, amount)) return false;
        }
        return true;
    });

    /** Fired from LivingEntity.die, after the entity is marked dead. */
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class, listeners -> (entity, source) -> {
        for (AfterDeath l : listeners) l.afterDeath(entity, source);
    });

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(LivingEntity entity, DamageSource damageSource, float damageAmount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
