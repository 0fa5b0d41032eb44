// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: factory of the damage kinds, held by each level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic", null, null, false, false);
    private final DamageSource genericKill = new DamageSource("genericKill", null, null, true, false);
    private final DamageSource onFire = new DamageSource("onFire", null, null, false, true);
    private final DamageSource lightningBolt = new DamageSource("lightningBolt", null, null, false, false);

    /**
     * The stub takes no arguments, while Minecraft's DamageSources is built from the registry
     * access and looks each damage type up there.
     */
    public DamageSources() {
    }

    public DamageSource generic() {
        return generic;
    }

    /** Used by /kill: passes invulnerability. */
    public DamageSource genericKill() {
        return genericKill;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource lightningBolt() {
        return lightningBolt;
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob, false, false);
    }

    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) {
        return new DamageSource("mobProjectile", projectile, owner, false, false);
    }
}
