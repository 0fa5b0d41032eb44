// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health from attributes, damage and death (firing Fabric's
// ALLOW_DEATH / AFTER_DEATH), effects, sleeping, voice sounds; tick() runs aiStep(), which moves by the delta movement.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike vanilla Minecraft, this class keeps no equipment, armor or attribute modifiers: attribute
 * values are the bare supplier values, damage is taken in full, and death removes a mob at once.
 */
public abstract class LivingEntity extends Entity {
    private static final double DRAG = 0.546; // ground friction 0.6 * 0.91, applied to the delta movement each tick

    private final AttributeSupplier attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    protected boolean dead;
    private DamageSource lastDamageSource;
    private float lastHurt;
    public int invulnerableTime;
    private float yHeadRot;
    private float yBodyRot;
    private BlockPos sleepingPos;
    public boolean swinging;
    public int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    // ---- attributes and health ----

    public double getAttributeValue(Holder<Attribute> attribute) {
        // Reads the type's supplier directly, with no attribute map and no modifiers as in
        // vanilla.
        return attributes.getValue(attribute);
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    // ---- damage and death ----

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isRemoved() || isInvulnerable() && !source.bypassesInvulnerability()
                || source.isFire() && fireImmune();
    }

    /**
     * Lowers health; at 0 asks ALLOW_DEATH and dies. For 10 ticks after a hit only a bigger hit counts (by the difference).
     * False when no damage was taken.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || dead) return false;
        boolean recentlyHit = invulnerableTime > 10 && !source.bypassesInvulnerability();
        if (recentlyHit && amount <= lastHurt) return false;
        // Armor, absorption and enchantments do not reduce the damage here, and no totem is
        // checked before death, unlike vanilla.
        float taken = recentlyHit ? amount - lastHurt : amount;
        lastHurt = amount;
        if (!recentlyHit) invulnerableTime = 20;
        if (isSleeping()) stopSleeping();
        lastDamageSource = source;
        setHealth(health - taken);
        if (isDeadOrDying()) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) return true;
            playSound(getDeathSound(), getSoundVolume(), getVoicePitch());
            die(source);
        } else {
            playSound(getHurtSound(source), getSoundVolume(), getVoicePitch());
        }
        return true;
    }

    /** Marks the entity dead and fires AFTER_DEATH; a mob is then removed, a player stays dead until the server respawns it. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (health > 0.0F) health = 0.0F;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        // Vanilla removes a dead mob only after a 20-tick death animation; here it is removed
        // within the same call.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        // Vanilla keeps a weaker or shorter effect as a hidden one and checks whether the entity
        // can be affected; here the new instance either replaces the old one or is refused.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        if (old != null && old.getAmplifier() == effect.getAmplifier() && !old.isInfiniteDuration()
                && !effect.isInfiniteDuration() && old.getDuration() >= effect.getDuration()) return false;
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // ---- rotation ----

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float rot) {
        this.yHeadRot = rot;
    }

    public float getYBodyRot() {
        return yBodyRot;
    }

    public void setYBodyRot(float rot) {
        this.yBodyRot = rot;
    }

    @Override
    protected float getViewYRot() {
        return yHeadRot;
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        this.yHeadRot = getYRot();
        this.yBodyRot = getYRot();
    }

    // ---- hands ----

    public ItemStack getItemInHand(InteractionHand hand) {
        // Always empty here, as no equipment is stored; vanilla returns the held stack.
        return ItemStack.EMPTY;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    // ---- sleeping ----

    public Optional<BlockPos> getSleepingPos() {
        return Optional.ofNullable(sleepingPos);
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos bedPos) {
        this.sleepingPos = bedPos.immutable();
        setPos(bedPos.getX() + 0.5, bedPos.getY() + 0.6875, bedPos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        this.sleepingPos = null;
    }

    // ---- sounds ----

    protected static SoundEvent entitySound(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }

    /** The vanilla sound of this entity's type, e.g. kind "hurt" -> entity.zombie.hurt. */
    protected SoundEvent typeSound(String kind) {
        return entitySound("entity." + getType().key().identifier().getPath() + "." + kind);
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return entitySound("entity.generic.hurt");
    }

    protected SoundEvent getDeathSound() {
        return entitySound("entity.generic.death");
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    /** The pitch of this entity's ambient, hurt and death sounds. */
    public float getVoicePitch() {
        return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved() && !isDeadOrDying()) aiStep();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        activeEffects.values().removeIf(e -> !e.tick());
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    /** AI (server side, Mob's goals) then movement. */
    public void aiStep() {
        if (!level().isClientSide() && !isSleeping()) serverAiStep();
        travel();
    }

    protected void serverAiStep() {
    }

    /** Applies the delta movement as it is (no collisions, no gravity), then damps it. */
    protected void travel() {
        Vec3 d = getDeltaMovement();
        if (d.lengthSqr() < 1.0E-10) return;
        setPos(getX() + d.x, getY() + d.y, getZ() + d.z);
        setDeltaMovement(d.scale(DRAG));
    }
}
