/*
 * Runs an altar ritual as a chain of timed tasks. A main-hand click with nether stars on the top
 * of a valid altar does one of four things: it starts a 600-tick ritual, replays a sound, refuses
 * because of the cooldown, or detonates the altar when another ritual is running anywhere.
 * Starting a ritual queues pulse tasks and a completion task into the shared PENDING list, which
 * the end-of-tick handler drains once each task is due. ACTIVE_ALTARS maps each running altar to
 * its start tick, and pulses and completion act only while that entry still matches. Both
 * collections are static and are emptied when the server stops.
 */
package dev.teldenex.memoryleak.ritual;

import dev.teldenex.memoryleak.config.Lang;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.registry.ModNetworking;
import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.rot.RotSync;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Ритуал у алтаря.
 *
 * <p>Клик незерной звездой по вершине собранного алтаря запускает ритуал, который по завершении
 * восстанавливает целостность мира, снимает гниль и убирает призраков в радиусе. Если в это время
 * уже идёт другой ритуал, алтарь детонирует.
 */
public final class RitualManager {

    /** Общая длительность ритуала в тиках. */
    private static final int    RITUAL_TICKS    = 600;
    /** Радиус эффектов вокруг алтаря. */
    private static final int    EFFECT_RADIUS   = 48;
    /** Радиус очистки гнили и призраков после ритуала. */
    private static final int    RADIUS_BLOCKS   = 320;
    private static final double RESTORE_TO      = 75.0D;

    /**
     * One scheduled action. The task runs on the first server tick whose counter is at or past
     * dueTick, and that counter is the server tick count, not game time.
     */
    private record Pending(long dueTick, Runnable task) {}

    /**
     * Shared queue of scheduled ritual actions, kept in insertion order. Each entry is removed
     * right after it runs, so each runs once.
     */
    private static final List<Pending>   PENDING       = new ArrayList<>();
    /**
     * Позиция алтаря, на котором сейчас идёт ритуал → тик начала этого ритуала. Очищается в конце или при
     * отмене ритуала. Не сохраняется — с остановкой сервера всё уходит.
     */
    private static final Map<Long, Long> ACTIVE_ALTARS = new HashMap<>();

    private RitualManager() {}

    /**
     * Hooks three Fabric events: block use starts rituals, the end of each server tick runs due
     * tasks, and server stop drops all queued state.
     */
    public static void register() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Client-side and off-hand uses pass through, so a single click is handled once on the
            // server, through the main hand.
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
                return InteractionResult.PASS;
            }
            return tryStartRitual(server, sp, hit);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (PENDING.isEmpty()) return;
            long now = server.getTickCount();
            Iterator<Pending> it = PENDING.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                // Tasks due on the same tick run in the order they were queued, and a task leaves
                // the list only after it has run.
                if (now >= p.dueTick) { p.task.run(); it.remove(); }
            }
        });

        // Мир закрыт — его ритуалы и их задачи не переходят в следующий.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> { PENDING.clear(); ACTIVE_ALTARS.clear(); });
    }

    /**
     * Returns PASS when the click is not a nether star on an altar top, so normal block use goes
     * on. Every branch that handles the click returns SUCCESS.
     */
    private static InteractionResult tryStartRitual(ServerLevel level, ServerPlayer player, BlockHitResult hit) {
        BlockPos top = hit.getBlockPos();
        if (!isAltarCore(level, top)) return InteractionResult.PASS;

        ItemStack held = player.getMainHandItem();
        if (!held.is(Items.NETHER_STAR)) return InteractionResult.PASS;

        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        WorldIntegrityState st = WorldIntegrityState.get(level);

        // --- Повторный клик по алтарю с идущим ритуалом: только звук ----------
        if (ACTIVE_ALTARS.containsKey(top.asLong())) {
            // Clicking the altar whose ritual is already running only plays a sound. The held
            // stars are kept and nothing new is queued.
            level.playSound(null, top, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.7f, 0.4f);
            return InteractionResult.SUCCESS;
        }

        // --- Где-то уже идёт другой ритуал: этот алтарь детонирует -------------
        if (!ACTIVE_ALTARS.isEmpty()) {
            // Сгорает весь стак звёзд в руке.
            int boomStars = Math.max(1, held.getCount());
            // Outside creative mode the whole held stack is lost; for example, holding 5 stars
            // removes all 5.
            if (!player.getAbilities().instabuild) {
                held.shrink(boomStars);
            }
            // The ritual already running is left alone; only this second altar is broken and blown
            // up.
            detonateConcurrent(level, top);
            return InteractionResult.SUCCESS;
        }

        // --- Кулдаун между ритуалами (в игровых днях) --------------------------
        long cooldownTicks = (long) (Math.max(0.0, cfg.ritualCooldownDays) * 24_000.0);
        // Cooldown is measured in game time, so ritualCooldownDays = 1.5 gives 36,000 ticks.
        // Negative days count as zero, and a stored Long.MIN_VALUE skips the check entirely.
        long last = st.getLastRitualGameTime();
        long nowGt = level.getGameTime();
        // Example: with last = 100,000, now = 120,000 and a 24,000-tick cooldown, 20,000 < 24,000,
        // so the player gets the cooldown message and keeps the stars.
        if (cooldownTicks > 0L && last != Long.MIN_VALUE && (nowGt - last) < cooldownTicks) {
            player.sendSystemMessage(Component.literal(
                    Lang.ritualCooldown(player)), true);
            level.playSound(null, top, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.8f, 0.35f);
            return InteractionResult.SUCCESS;
        }

        // --- Запуск ритуала -----------------------------------------------------
        int stars = Math.max(1, held.getCount());
        // The stack is consumed at the start, but stars carries its size to completion, where it
        // scales the restored integrity. In creative mode the stack stays and its count still
        // counts.
        if (!player.getAbilities().instabuild) held.shrink(stars);

        level.playSound(null, top, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.4f, 0.4f);
        level.playSound(null, top, SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 1.2f, 0.7f);

        scheduleRitual(level, player, top, cfg, stars);
        return InteractionResult.SUCCESS;
    }

    /**
     * Queues all tasks at once, relative to base, the server tick at which the ritual starts.
     */
    private static void scheduleRitual(ServerLevel level, ServerPlayer player, BlockPos top,
                                       MemoryLeakConfig cfg, int stars) {
        // Пульсы каждые 20 тиков, в конце — завершение ритуала.
        long base = level.getServer().getTickCount();

        // Алтарь отмечается активным сразу, чтобы повторный запуск не прошёл как новый ритуал.
        ACTIVE_ALTARS.put(top.asLong(), base);

        // Pulses fall at t = 10, 30, …, 590, thirty in all and 20 ticks apart; the task at t = 600
        // completes the ritual.
        for (int t = 10; t < RITUAL_TICKS - 5; t += 20) {
            // prog runs from about 0.017 at t = 10 to about 0.983 at t = 590; for example, the
            // heartbeat volume on the last pulse is 0.8 + 0.983 × 0.9 ≈ 1.68.
            final float prog = t / (float) RITUAL_TICKS;
            final Pending mark = new Pending(base + t, () -> {
                // Пульсы идут, только пока алтарь отмечен именно этим ритуалом.
                if (!Objects.equals(ACTIVE_ALTARS.get(top.asLong()), base)) return;
                if (!isAltarCore(level, top)) {
                    // Алтарь разобран — снимаем отметку активного ритуала.
                    ACTIVE_ALTARS.remove(top.asLong(), base);
                    return;
                }
                // Each pulse reapplies 40-tick darkness and 60-tick nausea, both longer than the
                // 20-tick gap between pulses, so nearby players stay affected until the pulses
                // stop.
                affectNearby(level, top);
                // Сердцебиение громче и выше к концу ритуала.
                level.playSound(null, top, ModSounds.RITUAL_HEARTBEAT, SoundSource.BLOCKS,
                        0.8f + prog * 0.9f, 0.5f + prog * 0.8f);
                // The warden heartbeat starts at t = 310 (prog ≈ 0.517), because t = 290 gives
                // only ≈ 0.483.
                if (prog > 0.5f) {
                    level.playSound(null, top, SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE,
                            1.1f, 0.6f);
                }
                // The shriek starts at t = 490 (prog ≈ 0.817); t = 470 gives ≈ 0.783.
                if (prog > 0.8f) {
                    level.playSound(null, top, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE,
                            1.4f, 0.7f);
                }
                // Particle count grows with progress, from 12 on the first pulse to 12 +
                // (int)(0.983 × 28) = 39 on the last.
                level.sendParticles(ParticleTypes.SCULK_SOUL,
                        top.getX() + 0.5, top.getY() + 0.6, top.getZ() + 0.5,
                        12 + (int) (prog * 28), 0.7, 0.7, 0.7, 0.02);
            });
            PENDING.add(mark);
        }

        // The completion task captures the same base that is stored in ACTIVE_ALTARS, so it can
        // tell whether its ritual is still the current one.
        PENDING.add(new Pending(base + RITUAL_TICKS, () -> completeRitual(level, player, top, cfg, stars, base)));
    }

    private static void affectNearby(ServerLevel level, BlockPos center) {
        // The box is the altar block grown by 48 in every direction: an axis-aligned cube about 97
        // blocks wide, not a sphere.
        AABB box = new AABB(center).inflate(EFFECT_RADIUS);
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, box)) {
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, false, false, false));
            p.addEffect(new MobEffectInstance(MobEffects.NAUSEA,   60, 0, false, false, false));
        }
    }

    /**
     * Runs 600 ticks after the start. It applies the rewards first, then destroys the altar, and
     * applies any overuse penalty last.
     */
    private static void completeRitual(ServerLevel level, ServerPlayer player, BlockPos top,
                                       MemoryLeakConfig cfg, int stars, long base) {
        // Ритуал окончен — снимаем отметку активного алтаря (если она ещё этого ритуала; иначе он был отменён).
        if (!ACTIVE_ALTARS.remove(top.asLong(), base)) return;

        // If the altar was dismantled by the end, the mark is already cleared and the ritual
        // finishes with no effect; the consumed stars are not given back.
        if (!isAltarCore(level, top)) return;

        WorldIntegrityState st = WorldIntegrityState.get(level);

        // Восстановление: база + (звёзды-1) * множитель.
        int starCount = Math.max(1, stars);
        // Example: with ritualRestoreBase 20 and ritualRestorePerExtraStar 5, a stack of 4 stars
        // restores 20 + 3 × 5 = 35.
        double restore = cfg.ritualRestoreBase + (starCount - 1) * cfg.ritualRestorePerExtraStar;
        st.addIntegrity(restore);
        st.setDirty();

        // The count returned for this position decides the overuse penalty at the end.
        int timesHere = st.recordRitualAt(top);

        // Время ритуала — для кулдауна.
        st.setLastRitualGameTime(level.getGameTime());

        // Снимаем гниль в радиусе алтаря
        double radiusSqr = RADIUS_BLOCKS * (double) RADIUS_BLOCKS;
        // Keys are copied first so rotStages can be changed while looping. Distance is compared
        // squared against 320² = 102,400, which avoids a square root.
        for (Long l : new ArrayList<>(st.rotStages.keySet())) {
            BlockPos p = BlockPos.of(l);
            if (p.distSqr(top) > radiusSqr) continue;
            st.rotStages.remove(l);
            // Only loaded positions get a stage-0 sync; unloaded ones are just dropped from the
            // map.
            if (level.isLoaded(p)) RotSync.syncStage(level, p, 0);
        }
        st.setDirty();

        // Убираем всех призраков в радиусе
        AABB box = new AABB(top).inflate(RADIUS_BLOCKS);
        // Ghosts are found with the cube box, so ghosts in its corners farther than 320 blocks in
        // straight-line distance are removed too, unlike rot.
        for (GhostEntity ghost : level.getEntitiesOfClass(GhostEntity.class, box)) {
            ghost.discard();
        }

        // Снимаем эффекты и шлём клиенту свежий integrity
        AABB near = new AABB(top).inflate(EFFECT_RADIUS);
        // Only players inside the 48-block box get their effects cleared and receive the new
        // integrity value.
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, near)) {
            p.removeEffect(MobEffects.DARKNESS);
            p.removeEffect(MobEffects.NAUSEA);
            ModNetworking.sendIntegrity(p, st.getIntegrity(), cfg.difficulty);
            ModNetworking.sendDebugTrigger(p, 7, 0);
        }

        // Три безвредные визуальные молнии.
        for (int i = 0; i < 3; i++) {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
            if (bolt != null) {
                bolt.setVisualOnly(true);
                // i − 1 gives x offsets of −1, 0 and +1, so the three bolts stand in a row along
                // the x axis, centred on the altar.
                bolt.snapTo(top.getX() + 0.5 + (i - 1), top.getY(), top.getZ() + 0.5);
                level.addFreshEntity(bolt);
            }
        }
        level.playSound(null, top, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.6f, 1.0f);
        level.playSound(null, top, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS,  1.4f, 1.2f);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF),
                top.getX() + 0.5, top.getY() + 1.2, top.getZ() + 0.5, 2, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.END_ROD,
                top.getX() + 0.5, top.getY() + 1.0, top.getZ() + 0.5, 140, 1.3, 1.3, 1.3, 0.28);

        // Ритуал сделан — разрушаем структуру алтаря.
        breakAltar(level, top);

        // Повторные ритуалы на том же месте: молния, а с порога из конфига — взрыв.
        if (cfg.ritualOveruseDanger && timesHere >= 2) {
            // The threshold is never below 2. Example: with an explode count of 3, the second
            // ritual here brings real lightning and the third onward brings an explosion.
            boolean explode = timesHere >= Math.max(2, cfg.ritualOveruseExplodeCount);
            if (explode) {
                // Power grows by 1.5 for each ritual past the threshold and is capped at 9. With a
                // count of 3, timesHere 3 gives 5.5, and timesHere 6 gives 10, capped to 9.
                float power = (float) Math.min(4.0 + (timesHere - cfg.ritualOveruseExplodeCount + 1) * 1.5, 9.0);
                level.explode(null, top.getX() + 0.5, top.getY() + 0.5, top.getZ() + 0.5, power,
                        Level.ExplosionInteraction.BLOCK);
            } else {
                LightningBolt wrath = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
                if (wrath != null) {
                    wrath.snapTo(top.getX() + 0.5, top.getY(), top.getZ() + 0.5);
                    level.addFreshEntity(wrath);
                }
            }
        }

        player.sendSystemMessage(Component.literal(
                Lang.ritualDone(player)), true);
    }

    // ==========================================================================
    //  СТРУКТУРА АЛТАРЯ.
    //
    //  Проверяется заново при каждом обращении и нигде не запоминается.
    //
    //  Геометрия:
    //
    //      top            — DIAMOND_BLOCK
    //      top.below()    — LODESTONE
    //      heart          = top.below(2) — CRYING_OBSIDIAN
    //      8 позиций вокруг heart — IRON/GOLD/COPPER/WAXED_COPPER/NETHERITE/DIAMOND/EMERALD_BLOCK
    //      над кольцом    — хотя бы один REDSTONE_TORCH (или настенный) и хотя бы один REDSTONE_WIRE
    // ==========================================================================

    /** Проверяет, собран ли алтарь с вершиной в {@code top}. */
    private static boolean isAltarCore(ServerLevel level, BlockPos top) {
        // Checks go from the top down and return at the first mismatch, so the ring is only
        // scanned when the central column is right.
        if (!level.getBlockState(top).is(Blocks.DIAMOND_BLOCK)) return false;
        if (!level.getBlockState(top.below()).is(Blocks.LODESTONE)) return false;

        BlockPos heart = top.below(2);
        if (!level.getBlockState(heart).is(Blocks.CRYING_OBSIDIAN)) return false;

        int ring = 0;
        int torches = 0;
        int dust = 0;
        for (BlockPos p : ringPositions(heart)) {
            if (isRingBlock(level.getBlockState(p))) ring++;
            BlockState above = level.getBlockState(p.above());
            // Each spot above the ring counts as a torch or as wire, never both, because of the
            // else-if.
            if (above.is(Blocks.REDSTONE_TORCH) || above.is(Blocks.REDSTONE_WALL_TORCH)) {
                torches++;
            } else if (above.is(Blocks.REDSTONE_WIRE)) {
                dust++;
            }
        }
        // ring >= 8 needs all eight ring positions to hold allowed blocks, while torches and wire
        // each need just one of the eight spots above them.
        return ring >= 8 && torches >= 1 && dust >= 1;
    }

    /**
     * The eight horizontal neighbours of heart: four sides and four diagonals, all on heart's
     * level.
     */
    private static BlockPos[] ringPositions(BlockPos heart) {
        return new BlockPos[] {
                heart.north(), heart.east(), heart.south(), heart.west(),
                heart.north().east(), heart.north().west(),
                heart.south().east(), heart.south().west(),
        };
    }

    private static boolean isRingBlock(BlockState s) {
        return s.is(Blocks.IRON_BLOCK)   || s.is(Blocks.GOLD_BLOCK)  ||
               s.is(Blocks.COPPER_BLOCK) || s.is(Blocks.WAXED_COPPER_BLOCK) ||
               s.is(Blocks.NETHERITE_BLOCK) || s.is(Blocks.DIAMOND_BLOCK) ||
               s.is(Blocks.EMERALD_BLOCK);
    }

    /** Детонация алтаря: разрушение, взрыв, потеря целостности и уведомление игроков рядом. */
    private static void detonateConcurrent(ServerLevel level, BlockPos top) {
        // The structure is removed without drops before the explosion.
        breakAltar(level, top);
        level.explode(null, top.getX() + 0.5, top.getY() + 0.5, top.getZ() + 0.5,
                8.0f, Level.ExplosionInteraction.BLOCK);

        WorldIntegrityState st = WorldIntegrityState.get(level);
        // A detonation costs a flat 25 integrity, however many stars were burned.
        st.addIntegrity(-25.0);
        st.setDirty();

        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        AABB near = new AABB(top).inflate(EFFECT_RADIUS);
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, near)) {
            ModNetworking.sendIntegrity(p, st.getIntegrity(), cfg.difficulty);
            ModNetworking.sendDebugTrigger(p, 8, 0);
        }
    }

    /** Разрушает все блоки структуры алтаря. */
    private static void breakAltar(ServerLevel level, BlockPos top) {
        BlockPos heart = top.below(2);
        // Passing false to destroyBlock drops no items. Whatever sits above each ring position is
        // destroyed as well, not only torches and wire.
        level.destroyBlock(top,  false);
        level.destroyBlock(top.below(), false);
        level.destroyBlock(heart, false);
        for (BlockPos p : ringPositions(heart)) {
            level.destroyBlock(p.above(), false);
            level.destroyBlock(p, false);
        }
    }

    /** Ставит морской фонарь над алмазным блоком, если над ним воздух. */
    public static boolean placeCoreMarker(ServerLevel level, BlockPos diamondBlock) {
        BlockPos above = diamondBlock.above();
        // Returns true only when the lantern was actually placed; if the block is not diamond or
        // the space above is occupied, nothing changes.
        if (level.getBlockState(diamondBlock).is(Blocks.DIAMOND_BLOCK)
                && level.getBlockState(above).isAir()) {
            level.setBlockAndUpdate(above, Blocks.SEA_LANTERN.defaultBlockState());
            return true;
        }
        return false;
    }
}
