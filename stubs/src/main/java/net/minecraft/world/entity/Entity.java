// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, rotation, motion, box, flags and fire of anything in a
// level. tick() is called by the level every server tick; motion is applied without physics (see LivingEntity.travel).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean silent;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Generic so that both `ServerLevel l = player.level()` and the Java 21 pattern
     * `player.level() instanceof ServerLevel l` compile on Java 17; erases to Level level().
     */
    @SuppressWarnings("unchecked")
    public <L extends Level> L level() {
        return (L) level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    // ---- position, rotation, motion ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float hw = type.getWidth() / 2.0F;
        this.bb = new AABB(x - hw, y, z - hw, x + hw, y + type.getHeight(), z + hw);
    }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** Moves the entity there at once (what /tp does). */
    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
        setDeltaMovement(Vec3.ZERO);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        // Non-finite yaw becomes 0 and finite yaw is wrapped by % 360 here; vanilla's setYRot
        // keeps the old value on a non-finite input and stores a finite one as given.
        this.yRot = Float.isFinite(yRot) ? yRot % 360.0F : 0.0F;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        // A non-finite pitch becomes 0 here; vanilla's setXRot keeps the old value in that case.
        this.xRot = Float.isFinite(xRot) ? Math.max(-90.0F, Math.min(90.0F, xRot)) : 0.0F;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    /** Unit vector of where the entity faces (yRot 0 = +z, 90 = -x; xRot positive = down). */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current rotation is used, where vanilla interpolates
        // between the previous and current tick's rotation.
        double pitch = Math.toRadians(getXRot());
        double yaw = Math.toRadians(-getViewYRot());
        double cp = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    /** The yaw used for looking: the body's here, the head's for living entities. */
    protected float getViewYRot() {
        return getYRot();
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean onGround() {
        // Worked out on each call from the block 0.01 below the feet; vanilla keeps an onGround
        // flag set by collision in move(), so an entity standing on a block edge can differ.
        return level.getBlockState(BlockPos.containing(x, y - 0.01, z)).blocksMotion();
    }

    public boolean isInWater() {
        // Any block at the feet whose state reports liquid() counts; vanilla tracks water contact
        // over the bounding box.
        return level.getBlockState(blockPosition()).liquid();
    }

    // ---- flags ----

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isCrouching() {
        // Reads the shift key here; vanilla's isCrouching checks for the crouching pose.
        return shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    // ---- fire ----

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        setRemainingFireTicks(Math.max(remainingFireTicks, (int) (seconds * 20.0F)));
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    // ---- life cycle ----

    /** Called by the level once per server tick. */
    public void tick() {
        baseTick();
    }

    /**
     * Only tickCount and the fire countdown are handled; vanilla's baseTick also deals with lava,
     * falling out of the world and portals.
     */
    public void baseTick() {
        tickCount++;
        if (remainingFireTicks > 0) {
            if (isInWater()) {
                remainingFireTicks = 0;
            } else if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel sl) {
                    hurtServer(sl, sl.damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
    }

    /** Non-living entities take no damage here. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** What /kill does. */
    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    // ---- sound ----

    public SoundSource getSoundSource() {
        return SoundSource.AMBIENT; // the stand-in's SoundSource has no NEUTRAL; the category is not shown anyway
    }

    /** Plays a sound at the entity through its level (heard by everyone near). */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (sound != null && !silent) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    // ---- save data (the level keeps entities in memory; subclasses add their fields) ----

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        CHANGED_DIMENSION
    }
}
