// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: a damage kind (message id) with the entities that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final String msgId;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final boolean bypassesInvulnerability;
    private final boolean fire;

    /**
     * Vanilla reads both flags from damage type tags instead.
     */
    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesInvulnerability, boolean fire) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesInvulnerability = bypassesInvulnerability;
        this.fire = fire;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The entity responsible (the shooter of an arrow, the attacking mob), or null. */
    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean bypassesInvulnerability() {
        return bypassesInvulnerability;
    }

    public boolean isFire() {
        return fire;
    }

    /** "Steve was slain by Zombie" / "Steve died". */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String name = killed.getName().getString();
        String text = switch (msgId) {
            case "mob", "mobProjectile" -> name + " was slain by " + (causingEntity != null ? causingEntity.getName().getString() : "something");
            case "onFire" -> name + " burned to death";
            case "lightningBolt" -> name + " was struck by lightning";
            case "genericKill" -> name + " was killed";
            default -> name + " died";
        };
        return Component.literal(text);
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
