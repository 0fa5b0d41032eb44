package dev.teldenex.memoryleak.entity.nullmob;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class NullEntity extends Monster {

    private static final EntityDataAccessor<Integer> STAGE_ID =
            SynchedEntityData.defineId(NullEntity.class, EntityDataSerializers.INT);

    private UUID ownerUuid;
    private int ageTicks = 0;
    private int stareTicks = 0;
    private int moveCooldown = 20;
    private int soundCooldown = 80;
    private boolean hunter = false;
    private boolean decided = false; // решено ли уже: простой фантом или охотник
    // охотнику — телепорт обратно на хвост, если совсем отстал (под землю/далеко)
    private int catchupCooldown = 0;
    // контроль «застрял»: следим за реальным сближением
    private double lastHunterDist = -1;
    private int stuckTicks = 0;
    // 0 — обычный, 1/2/3 — стадия задана вручную. Ручной спавн сам задаёт
    // скин, а при 3 сразу делает охотником.
    private int forcedStage = 0;

    public NullEntity(EntityType<? extends NullEntity> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway and checkDespawn, this means only vanish() ends the
        // entity.
        this.setPersistenceRequired();
        this.xpReward = 0;
        // Damage is also refused by isInvulnerableTo and hurtServer below.
        this.setInvulnerable(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STAGE_ID, 0); // стартовый скин, обновим в tick
    }

    public static AttributeSupplier.Builder createNullAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0);
    }

    @Override
    protected void registerGoals() {
        // никаких атак/целей — только держаться на плаву
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    public void bindToPlayer(Player player) {
        this.ownerUuid = player.getUUID();
    }

    public Optional<UUID> getOwnerUUID() {
        return Optional.ofNullable(ownerUuid);
    }

    /** Жёстко задать стадию: 1/2/3 (3 = охотник). 0 — обычный спавн:
     *  охотник — по роллу. */
    public void forceStage(int stage) {
        this.forcedStage = stage;
        if (stage == 3) {
            this.decided = true;
            this.hunter = true; // ручной спавн стадии 3 → сразу охотник, без ролла
        }
        // Without this, the skin would stay stale until the next server tick.
        syncStageNow(); // сразу, не ждать tick
    }

    /** Немедленно пересчитывает скин в STAGE_ID. Нужно после правки полей
     *  (напр. {@link #hunter}), которые {@code computeStage} читает. */
    public void syncStageNow() {
        this.entityData.set(STAGE_ID, computeStage());
    }

    /** Стадия скина: 1 — охотник (или ручная стадия 3), 2 — ручная стадия 2,
     *  иначе 0. */
    private int computeStage() {
        // The skin id differs from the stage number: forced 3 or hunter gives 1, forced 2 gives 2,
        // forced 1 gives 0.
        if (forcedStage == 3 || hunter) return 1; // охотник
        if (forcedStage == 2) return 2; // ручной спавн стадии 2
        return 0;
    }

    public int skinStage() {
        return this.entityData.get(STAGE_ID);
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide()) {
            return;
        }

        ageTicks++;

        // жёсткий лимит ~1 мин, потом растворение
        if (ageTicks > 1200) {
            vanish();
            return;
        }

        Player owner = resolveTarget();
        // цели нет / она мертва — исчезаем
        if (owner == null || owner.isRemoved() || owner.isDeadOrDying()) {
            // grace ~8 с
            if (ageTicks > 160) vanish();
            return;
        }
        this.getLookControl().setLookAt(owner, 30.0F, 30.0F);

        double dist = this.distanceTo(owner);

        // один раз за жизнь: охотник это или обычный. Ручной спавн
        // охотника не роллит.
        if (!decided) {
            decided = true;
            MemoryLeakConfig hcfg = MemoryLeakConfig.get();
            // The roll is only for unforced spawns, and decided is set first so it happens once
            // per life. Integrity is read at the moment of the roll.
            if (forcedStage == 0 && hcfg.nullMob && hcfg.nullHunterChance > 0
                    && currentIntegrity() <= hcfg.nullHunterIntegrity
                    && random.nextDouble() < hcfg.nullHunterChance) {
                hunter = true;
            }
        }
        // обновляем стадию скина
        this.entityData.set(STAGE_ID, computeStage());

        // A hunter ignores being looked at and uses navigation, so the phantom logic below is
        // skipped.
        if (hunter) { tickHunter(owner, dist); return; }

        // обычный фантом навигацию не использует
        this.getNavigation().stop();

        // вплотную — исчезает без урона, с коротким звуком
        if (dist < 2.5) {
            level().playSound(null, this.blockPosition(), ModSounds.DISTORTED_BREATH,
                    SoundSource.HOSTILE, 0.9F, 0.55F);
            vanish();
            return;
        }

        // Ручной спавн стадии 2 и спавн при низкой целостности мира —
        // «настойчивый» тип: дольше держится под взглядом и подкрадывается
        // агрессивнее.
        boolean persistent = forcedStage == 2
                || (forcedStage == 0 && currentIntegrity() <= MemoryLeakConfig.get().nullPersistentIntegrity);

        if (isSeenByAnyPlayer()) {
            this.setDeltaMovement(Vec3.ZERO); // замираем под взглядом
            stareTicks++;
            // растворяется только под долгим взглядом.
            // persistent — исчезает заметно дольше.
            int stareLimit = persistent ? 90 + random.nextInt(40) : 50 + random.nextInt(30);
            if (stareTicks > stareLimit) {
                vanish();
                return;
            }
        } else {
            stareTicks = 0;
            // игрок сильно выше — сокращаем паузу и подкрадываемся агрессивнее,
            // чтобы не отставать.
            double climb = owner.getY() - this.getY();
            boolean verticalEscape = climb > 2.5;
            // No gravity only after perchBehind. The phantom then drifts 0.1 blocks per tick (0.16
            // persistent) straight at the player.
            if (this.isNoGravity()) {
                // без гравитации летит к игроку напрямую
                Vec3 pull = owner.position().subtract(this.position());
                if (pull.lengthSqr() > 1.0E-4) {
                    // persistent — быстрее
                    this.setDeltaMovement(pull.normalize().scale(persistent ? 0.16 : 0.1));
                }
            }
            // Pauses: vertical escape 3..5 (persistent) or 6..8 ticks; otherwise 5..14 or 12..33
            // ticks.
            if (--moveCooldown <= 0) {
                // При вертикальном отрыве — короткая пауза, иначе фантом отстаёт.
                if (verticalEscape) {
                    moveCooldown = persistent ? 3 + random.nextInt(3) : 6 + random.nextInt(3);
                } else {
                    moveCooldown = persistent ? 5 + random.nextInt(10) : 12 + random.nextInt(22);
                }
                // persistent или при вертикальном отрыве — агрессивный шаг
                slipCloser(owner, dist, persistent || verticalEscape, false);
            }
        }

        // Smoke appears on about 35% of ticks.
        if (level() instanceof ServerLevel sl && random.nextFloat() < 0.35f) {
            sl.sendParticles(ParticleTypes.LARGE_SMOKE,
                    this.getX(), this.getY() + 0.8, this.getZ(),
                    1, 0.1, 0.2, 0.1, 0.0);
        }

        if (--soundCooldown <= 0) {
            // The next whisper comes after 90..199 ticks.
            soundCooldown = 90 + random.nextInt(110);
            level().playSound(null, this.blockPosition(), ModSounds.DISTORTED_WHISPER,
                    SoundSource.HOSTILE, 0.4F, 0.7F + random.nextFloat() * 0.15F);
        }
    }

    /**
     * Поведение охотника: взгляда не боится, преследует игрока, вплотную
     * наносит урон (mobAttack) и исчезает.
     */
    private void tickHunter(Player owner, double dist) {

        // вплотную — удар и исчезновение
        if (dist < 2.2) {
            level().playSound(null, this.blockPosition(), ModSounds.DISTORTED_BREATH,
                    SoundSource.HOSTILE, 1.0F, 0.4F);
            if (level() instanceof ServerLevel hsl) {
                owner.hurtServer(hsl, hsl.damageSources().mobAttack(this),
                        (float) MemoryLeakConfig.get().nullHunterDamage);
            }
            vanish();
            return;
        }
        // кулдаун «подтягиваться к хвосту», чтобы не телепортироваться каждый тик
        if (catchupCooldown > 0) catchupCooldown--;
        double climb = owner.getY() - this.getY();
        boolean verticalEscape = climb > 2.5; // игрок на стене/над обрывом/наверху
        // Контроль «застрял»: дистанция не сокращается.
        boolean noProgress = lastHunterDist >= 0 && dist > lastHunterDist - 0.04;
        stuckTicks = noProgress ? stuckTicks + 1 : 0;
        lastHunterDist = dist;
        // подтягиваться только по реальной нужде: под землёй / далеко /
        // игрок наверху / застрял
        boolean shouldCatchup = catchupCooldown <= 0 && (
                isBuried()
                || dist > 14.0
                || verticalEscape
                || (stuckTicks > 40 && dist > 3.0)); // ~2с без сближения на >3м
        if (shouldCatchup) {
            // ищет открытую точку поближе, иначе зависает за спиной
            slipCloser(owner, dist, true, true);
            // пауза перед следующим подтягиванием
            catchupCooldown = verticalEscape ? 12 : 30;
            stuckTicks = 0;
            // после телепорта дистанция изменилась — пересчитываем
            dist = this.distanceTo(owner);
            lastHunterDist = dist;
        }
        // без гравитации — летит к игроку напрямую
        if (this.isNoGravity()) {
            this.getNavigation().stop();
            Vec3 pull = owner.position().subtract(this.position());
            if (pull.lengthSqr() > 1.0E-4) {
                // Replaces velocity instead of adding to it, giving a steady 0.22 blocks per tick
                // in the air.
                this.setDeltaMovement(pull.normalize().scale(0.22));
            }
        } else {
            this.getNavigation().moveTo(owner, 1.05);
            // плюс горизонтальный толчок к игроку, пока дальше 3 м
            Vec3 pull = owner.position().subtract(this.position());
            if (pull.lengthSqr() > 1.0E-4 && dist > 3.0) {
                pull = pull.normalize().scale(0.14);
                // Horizontal only, added to current velocity, so jumping and falling still come
                // from physics.
                this.setDeltaMovement(this.getDeltaMovement().add(pull.x, 0, pull.z));
            }
        }

        if (--soundCooldown <= 0) {
            soundCooldown = 90 + random.nextInt(120);
            level().playSound(null, this.blockPosition(), ModSounds.DISTORTED_WHISPER,
                    SoundSource.HOSTILE, 0.6F, 0.5F);
        }
    }

    /**
     * Видит ли {@code viewer} моба: тот в поле зрения (cos угла > 0.55)
     * и в прямой видимости.
     */
    private boolean inViewOf(Player viewer) {
        Vec3 eye = viewer.getEyePosition();
        Vec3 look = viewer.getViewVector(1.0f).normalize();
        Vec3 to = new Vec3(
                this.getX() - eye.x, this.getY() + this.getBbHeight() * 0.5 - eye.y,
                this.getZ() - eye.z);
        // Eye inside the mob counts as seen and avoids normalizing a near-zero vector.
        if (to.lengthSqr() < 1.0E-4) return true;
        // A cosine of 0.55 is a cone of about 56.6° around the look direction.
        if (to.normalize().dot(look) <= 0.55) return false; // не в поле зрения
        return this.getSensing().hasLineOfSight(viewer); // с учётом стен
    }

    /** Смотрит ли на моба хоть один игрок (не наблюдатель, в пределах 64 блоков). */
    private boolean isSeenByAnyPlayer() {
        for (Player p : level().players()) {
            // Compared squared, so 64 blocks becomes 4096.
            if (p.isSpectator() || p.distanceToSqr(this) > 64.0 * 64.0) continue;
            if (inViewOf(p)) return true;
        }
        return false;
    }

    /**
     * Цель фантома: свой {@link #ownerUuid}, если он жив и рядом; иначе
     * ближайший допустимый игрок.
     */
    private Player resolveTarget() {
        Player owner = resolveOwner();
        // свой хозяин жив и рядом — держимся его
        if (owner != null && !owner.isRemoved() && !owner.isDeadOrDying()
                && !owner.isSpectator() && owner.distanceToSqr(this) < 96.0 * 96.0) {
            return owner;
        }
        // хозяина нет / далеко — берём ближайшего живого (не наблюдателя, не креатив)
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player p : level().players()) {
            if (p.isSpectator() || p.isCreative() || p.isDeadOrDying()) continue;
            double d = p.distanceToSqr(this);
            if (d < best) { best = d; nearest = p; }
        }
        return nearest;
    }

    /** Тело внутри твёрдого блока — обычным шагом не выбраться. */
    private boolean isBuried() {
        BlockPos feet = this.blockPosition();
        // Solid at feet or head level counts as buried.
        return level().getBlockState(feet).isSolidRender()
                || level().getBlockState(feet.above()).isSolidRender();
    }

    /**
     * Переносит фантома ближе к игроку, за спину, в открытое место стоя
     * (два блока воздуха, твёрдый блок снизу). Если такого места нет —
     * зависает в воздухе за спиной игрока.
     */
    private void slipCloser(Player owner, double curDist, boolean aggressive, boolean hunterGrab) {
        if (!(level() instanceof ServerLevel sl)) return;

        // шаг: обычный 4..11 м, агрессивный 7..16 м
        double step = aggressive ? 7.0 + random.nextDouble() * 9.0
                                 : 4.0 + random.nextDouble() * 7.0;
        // минимальная дистанция: охотник 2.2 м (граница удара), агрессивный 3, обычный 4.5
        double floor = hunterGrab ? 2.2 : (aggressive ? 3.0 : 4.5);
        // Example: curDist 20 with an aggressive step of 7..16 gives a target of 4..13 m. At
        // curDist 5 the floor wins, giving 3 m, or 2.2 m for a hunter grab.
        double target = Math.max(floor, curDist - step);
        int baseY = owner.blockPosition().getY();
        BlockPos best = null;

        // до 6 попыток найти точку за спиной игрока
        for (int i = 0; i < 6; i++) {
            double yaw = Math.toRadians(owner.getYRot());
            double spread = (random.nextDouble() - 0.5) * Math.toRadians(160); // ±80° от спины
            // Adding PI turns the player's yaw to face backwards. With the game's yaw convention
            // (x = -sin, z = cos), the offsets below place the point behind the player.
            double a = yaw + Math.PI + spread;
            int tx = (int) Math.floor(owner.getX() - Math.sin(a) * target);
            int tz = (int) Math.floor(owner.getZ() + Math.cos(a) * target);
            BlockPos spot = findStandSpotNear(sl, tx, baseY, tz);
            if (spot != null) { best = spot; break; }
        }

        if (best != null) {
            // стоим на земле — гравитация снова включена
            this.setNoGravity(false);
            double dx = owner.getX() - (best.getX() + 0.5);
            double dz = owner.getZ() - (best.getZ() + 0.5);
            // atan2(-dx, dz) follows the same yaw convention, so the mob ends up facing the
            // player.
            float faceYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            snapTo(best.getX() + 0.5, best.getY(), best.getZ() + 0.5, faceYaw, 0f);
            return;
        }
        // Точки стоя не нашлось — зависаем за спиной игрока.
        perchBehind(owner, hunterGrab ? 1.9 : Math.max(1.8, target * 0.45));
    }

    private BlockPos findStandSpotNear(ServerLevel level, int x, int baseY, int z) {
        // Scans from 3 above down to 4 below the player's feet and takes the first match, so
        // higher spots win. Unloaded positions are skipped.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos pos = new BlockPos(x, baseY + dy, z);
            if (!level.isLoaded(pos)) continue;
            if (!level.getBlockState(pos).isAir()) continue;
            if (!level.getBlockState(pos.above()).isAir()) continue;
            // The spot needs two air blocks to fit the body and a solid-render block underneath.
            if (!level.getBlockState(pos.below()).isSolidRender()) continue;
            return pos;
        }
        return null;
    }

    /** Висим в воздухе за спиной игрока, не уходя под землю. */
    private void perchBehind(Player owner, double dist) {
        double yaw = Math.toRadians(owner.getYRot());
        // The spread is ±40°, narrower than the ±80° used for standing spots.
        double spread = (random.nextDouble() - 0.5) * Math.toRadians(80);
        double a = yaw + Math.PI + spread;
        double px = owner.getX() - Math.sin(a) * dist;
        double pz = owner.getZ() + Math.cos(a) * dist;
        // на уровне ног игрока
        double py = owner.getY();
        double dx = owner.getX() - px;
        double dz = owner.getZ() - pz;
        float faceYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        this.setNoGravity(true); // зависает, не падает
        this.setDeltaMovement(Vec3.ZERO);
        snapTo(px, py, pz, faceYaw, 0f);
    }

    private Player resolveOwner() {
        var id = getOwnerUUID();
        // Without an owner id, or on the client, there is no owner to resolve.
        if (id.isEmpty() || !(level() instanceof ServerLevel serverLevel)) return null;
        Entity entity = serverLevel.getEntity(id.get());
        return entity instanceof Player player ? player : null;
    }

    private double currentIntegrity() {
        if (level() instanceof ServerLevel sl) return WorldIntegrityState.get(sl).getIntegrity();
        // Outside a ServerLevel, 100 is reported.
        return 100.0;
    }

    private void vanish() {
        level().playSound(null, this.blockPosition(), ModSounds.GHOST_VANISH,
                SoundSource.HOSTILE, 0.6F, 0.6F);
        this.discard();
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * Ванильный деспавн отключён: фантом исчезает только через vanish()
     * (лимит времени, взгляд, потеря цели, контакт).
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void checkDespawn() {
        // ничего: растворяется только через vanish()
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The key is only written when an owner exists; reading a missing key restores null.
        getOwnerUUID().ifPresent(uuid -> output.store("Owner", UUIDUtil.CODEC, uuid));
        output.putInt("AgeTicks", ageTicks);
        output.putInt("ForcedStage", forcedStage);
        // Booleans are stored as 0/1 ints and read back as nonzero.
        output.putInt("Hunter", hunter ? 1 : 0); // охотник остаётся охотником после reload
        output.putInt("Decided", decided ? 1 : 0); // и простой фантом остаётся простым
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.ownerUuid = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        this.ageTicks = input.getIntOr("AgeTicks", 0);
        this.forcedStage = input.getIntOr("ForcedStage", 0);
        // сохранённое решение, охотник или ручная стадия не роллятся заново
        this.hunter = input.getIntOr("Hunter", 0) != 0;
        this.decided = input.getIntOr("Decided", 0) != 0;
        // Hunter state or any manual stage counts as already decided, even when an older save
        // lacks "Decided", so a reload never rolls the hunter chance again.
        if (hunter || forcedStage != 0) this.decided = true;
        this.entityData.set(STAGE_ID, computeStage()); // скин сразу после reload
    }

}
