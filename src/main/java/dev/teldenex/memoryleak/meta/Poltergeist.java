/*
 * Runs random haunting events around players once the integrity value given to tick is at or below
 * a configured floor, and runs them more often the lower it goes. tick is meant to be called
 * repeatedly by the server. It first calls maintain to expire or heal earlier effects, then counts
 * down a shared cooldown, and when that runs out it tries one random event kind per non-spectator
 * player until one succeeds. Events flip doors, break glass, move pistons, build a temporary
 * portal, or spawn and use entities. Every changed block is recorded as an Entry in ACTIVE_BLOCKS
 * and every pushed minecart as a Cart in CARTS; maintain steps both lists and restore puts the
 * blocks back. isTracked keeps events off cells another entry holds, and restoreAll reverts
 * everything at once.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.entity.nullmob.NullEntity;
import dev.teldenex.memoryleak.registry.ModEntities;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Срабатывает, когда ИЦР падает ниже заданного порога; чем ниже ИЦР — тем чаще события.
 * Виды событий (выбираются случайно):
 *   - открывание/закрывание дверей, люков и калиток рядом с игроком;
 *   - разбитие окон с восстановлением при взгляде или по таймеру;
 *   - вагонетка
 *   - выстрел скелета
 *   - активация поршней;
 *   - временный портал;
 *   - появление призрака.
 */
public final class Poltergeist {

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private Poltergeist() {}

    // Типы событий полтергейста
    public static final int DOOR = 0;
    public static final int MINECART = 1;
    public static final int WINDOW = 2;
    public static final int SKELETON = 3;
    public static final int PISTON = 4;
    public static final int PORTAL = 5;
    /**
     * The kind codes run from 0 to 6 with no gaps because tick picks one with RNG.nextInt(KINDS);
     * a new kind needs code 7 and KINDS raised to 8, and any other number passed to force ends in
     * false.
     */
    public static final int PEEK = 6;
    /** Количество типов событий. */
    private static final int KINDS = 7;

    /**
     * Distance in blocks by which the player's bounding box is grown when doSkeleton looks for
     * archers; the block-based events use their own fixed offsets instead.
     */
    private static final double RADIUS = 18.0;

    /**
     * One generator shared by every event for positions, timers, pitches and the kind choice.
     */
    private static final Random RNG = new Random();
    /**
     * Calls of tick left before the next attempt, shared by all levels and players. It is only
     * decremented once the config and floor checks pass, so it pauses while integrity is above the
     * floor; from its start value 0 the first qualifying call goes straight through.
     */
    private static int cooldown = 0;

    /** Временно изменённый блок, который нужно вернуть в исходное состояние. */
    private static final class Entry {
        final ServerLevel level;
        final BlockPos pos;
        /**
         * Block state to put back when the entry expires or is healed.
         */
        final BlockState original;
        /** Что мы сами поставили; восстанавливаем только если на месте всё ещё этот блок. */
        final BlockState placed;
        /** Восстанавливать при взгляде игроком (иначе — по таймеру). */
        final boolean healOnLook;
        /**
         * Player whose gaze heals the block when healOnLook is set; every other event passes null.
         */
        final ServerPlayer watcher;
        /**
         * Counts down once per maintain call while the entry is not healed; the entry is restored
         * once it reaches 0.
         */
        int ticksLeft;

        Entry(ServerLevel level, BlockPos pos, BlockState original, BlockState placed,
              boolean healOnLook, ServerPlayer watcher, int ticksLeft) {
            this.level = level;
            this.pos = pos;
            this.original = original;
            this.placed = placed;
            this.healOnLook = healOnLook;
            this.watcher = watcher;
            this.ticksLeft = ticksLeft;
        }
    }

    /** Вагонетка, запущенная полтергейстом. */
    private static final class Cart {
        final Entity cart;
        /**
         * Launch velocity in blocks per tick along x and z, written back onto the cart by every
         * maintain call so it keeps rolling at the same speed and heading.
         */
        final double vx, vz;
        /**
         * Calls of maintain left before the cart is discarded.
         */
        int ticksLeft;

        Cart(Entity cart, double vx, double vz, int ticksLeft) {
            this.cart = cart;
            this.vx = vx;
            this.vz = vz;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Blocks changed by events, in the order they were changed; maintain and restoreAll walk the
     * entries in this order. Both lists are plain ArrayLists with no locking, so all calls into
     * this class need to come from the same thread.
     */
    private static final List<Entry> ACTIVE_BLOCKS = new ArrayList<>();
    private static final List<Cart> CARTS = new ArrayList<>();

    /**
     * Meant to run every server tick with the current integrity value; one call fires at most one
     * event.
     */
    public static void tick(MinecraftServer server, double integrity) {
        // Reverting and cart steering run before any check, so earlier effects still expire while
        // poltergeist effects are switched off or integrity has recovered.
        maintain();

        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.metaEffects || !cfg.poltergeist) return;
        if (integrity > cfg.poltergeistFloor) return;
        if (--cooldown > 0) return;
        // If EventGovernor.allow(3, 5) refuses, the cooldown is already 0 or less and stays there,
        // so the attempt repeats on every later call until it is allowed.
        if (!EventGovernor.allow(3, 5)) return;

        // Интервал сокращается с падением ИЦР, но не меньше 75 сек.
        double span = Math.max(1.0, cfg.poltergeistFloor);
        // frac is how far integrity sits below the floor as a share of the floor, clamped to 0..1;
        // span is at least 1 so a floor of 0 or less cannot divide by zero or flip the sign.
        float frac = (float) Math.min(1.0, Math.max(0.0, (cfg.poltergeistFloor - integrity) / span));
        // Example: floor 50 and integrity 20 give frac 0.6, so the cooldown is 2400 + 0..1199 −
        // 540, that is 1860 to 3059 ticks; at frac 1 the range is 1500 to 2699.
        cooldown = 2400 + RNG.nextInt(1200) - (int) (900f * frac);
        if (cooldown < 20 * 75) cooldown = 20 * 75;

        // Любое измерение подходит: событие локально вокруг игрока, тип выбирается случайно.
        for (ServerLevel level : server.getAllLevels()) {
            // The cooldown is set before any event is tried, so it stands even if every attempt
            // fails. Each non-spectator player gets one random kind, in the order levels and
            // players are returned, and the first event that succeeds ends the call.
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                if (fire(level, player, RNG.nextInt(KINDS))) return;
            }
        }
    }

    /** Принудительно вызвать событие заданного типа для игрока. */
    public static boolean force(ServerLevel level, ServerPlayer player, int kind) {
        // Skips the config, integrity, cooldown and governor checks of tick and leaves the
        // cooldown untouched, so a forced event comes on top of the timed ones.
        return fire(level, player, kind);
    }

    /**
     * Maps a kind code to its event; each event returns true only when it changed blocks or
     * spawned or used an entity. Any Throwable is swallowed and counted as failure, so tick simply
     * moves on to the next player.
     */
    private static boolean fire(ServerLevel level, ServerPlayer player, int kind) {
        try {
            return switch (kind) {
                case DOOR -> doDoor(level, player);
                case MINECART -> doMinecart(level, player);
                case WINDOW -> doWindow(level, player);
                case SKELETON -> doSkeleton(level, player);
                case PISTON -> doPiston(level, player);
                case PORTAL -> doPortal(level, player);
                case PEEK -> doPeek(level, player);
                default -> false;
            };
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Requires both the OPEN property and one of the door, trapdoor or gate classes, so other
     * blocks that carry OPEN are never flipped.
     */
    private static boolean isOpenable(BlockState st) {
        if (!st.hasProperty(BlockStateProperties.OPEN)) return false;
        return st.getBlock() instanceof DoorBlock || st.getBlock() instanceof TrapDoorBlock
            || st.getBlock() instanceof FenceGateBlock;
    }

    // --- двери/люки/калитки ---

    private static boolean doDoor(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        for (int i = 0; i < 200; i++) {
            // Up to 200 random samples in a box of x and z −6..6 and y −3..3 around the player's
            // feet. Samples can repeat, and unloaded cells or cells already held by an entry are
            // skipped, so a sparse or busy area may end in false.
            BlockPos pos = base.offset(RNG.nextInt(13) - 6, RNG.nextInt(7) - 3, RNG.nextInt(13) - 6);
            if (!level.isLoaded(pos) || isTracked(level, pos)) continue;
            BlockState st = level.getBlockState(pos);
            if (!isOpenable(st)) continue;

            boolean open = st.getValue(BlockStateProperties.OPEN);
            // 6–12 сек, потом авто-возврат.
            int dur = 120 + RNG.nextInt(120);
            // The entry keeps both the original and the flipped state; if anything else changes
            // the block before the timer runs out, restore leaves it alone.
            BlockState flipped = st.setValue(BlockStateProperties.OPEN, !open);
            // Flag 3 both updates neighbours and sends the change to clients; every setBlock in
            // this class uses it.
            level.setBlock(pos, flipped, 3);
            ACTIVE_BLOCKS.add(new Entry(level, pos, st, flipped, false, null, dur));
            if (st.getBlock() instanceof DoorBlock) {
                // A door spans two blocks, so the half above or below, chosen from HALF, is set to
                // the same OPEN value with its own entry and the same timer, and both halves
                // revert together.
                BlockPos other = st.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
                BlockState os = level.getBlockState(other);
                if (os.getBlock() instanceof DoorBlock && os.hasProperty(BlockStateProperties.OPEN)) {
                    BlockState of = os.setValue(BlockStateProperties.OPEN, !open);
                    level.setBlock(other, of, 3);
                    ACTIVE_BLOCKS.add(new Entry(level, other, os, of, false, null, dur));
                }
            }
            // The sound follows the new state, so a door being opened plays an opening sound; the
            // pitch varies from 0.85 to 1.05.
            level.playSound(null, pos, doorSound(st, !open), SoundSource.BLOCKS,
                0.9f, 0.85f + RNG.nextFloat() * 0.2f);
            return true;
        }
        return false;
    }

    /**
     * Trapdoors and fence gates get their own sounds; everything else that reaches here is a door
     * and always gets the wooden door sounds, whatever its material.
     */
    private static SoundEvent doorSound(BlockState st, boolean opening) {
        if (st.getBlock() instanceof TrapDoorBlock) {
            return opening ? SoundEvents.WOODEN_TRAPDOOR_OPEN : SoundEvents.WOODEN_TRAPDOOR_CLOSE;
        }
        if (st.getBlock() instanceof FenceGateBlock) {
            return opening ? SoundEvents.FENCE_GATE_OPEN : SoundEvents.FENCE_GATE_CLOSE;
        }
        return opening ? SoundEvents.WOODEN_DOOR_OPEN : SoundEvents.WOODEN_DOOR_CLOSE;
    }

    // --- вагонетка ---

    private static boolean doMinecart(ServerLevel level, ServerPlayer player) {
        Entity cart = EntityType.MINECART.create(level, EntitySpawnReason.EVENT);
        // Creation can yield null, in which case nothing is spawned and the event reports failure.
        if (cart == null) return false;
        BlockPos p = player.blockPosition();
        double ang = RNG.nextDouble() * Math.PI * 2.0;
        double speed = 0.35 + RNG.nextDouble() * 0.15;
        double vx = Math.cos(ang) * speed;
        double vz = Math.sin(ang) * speed;
        // The cart starts six ticks of travel behind the centre of the player's block, on a random
        // heading at 0.35 to 0.5 blocks per tick, so it rolls through the player. Example: angle 0
        // and speed 0.4 give vx 0.4, vz 0 and a start 2.4 blocks toward −x from that centre.
        double sx = p.getX() + 0.5 - vx * 6.0;
        double sz = p.getZ() + 0.5 - vz * 6.0;
        // The yaw is the heading angle in degrees and the cart sits at the player's foot height;
        // no rail is placed.
        cart.snapTo(sx, p.getY(), sz, (float) Math.toDegrees(ang), 0.0f);
        cart.setDeltaMovement(vx, 0.0, vz);
        level.addFreshEntity(cart);
        // The cart is tracked for 100 maintain calls, about five seconds at 20 ticks per second,
        // and is then discarded.
        CARTS.add(new Cart(cart, vx, vz, 100)); // ~5 сек
        level.playSound(null, p, SoundEvents.MINECART_RIDING, SoundSource.BLOCKS, 0.6f, 0.9f);
        return true;
    }

    // --- разбитие окон ---

    private static boolean isGlass(BlockState st) {
        // Panes and iron bars count as windows to break, but only the full glass blocks accepted
        // by isFullGlass spread to their neighbours.
        return st.is(Blocks.GLASS) || st.is(Blocks.GLASS_PANE) || st.is(Blocks.TINTED_GLASS)
            || st.getBlock() instanceof StainedGlassBlock
            || st.getBlock() instanceof StainedGlassPaneBlock
            || st.getBlock() instanceof IronBarsBlock;
    }

    private static boolean isFullGlass(BlockState st) {
        return st.is(Blocks.GLASS) || st.is(Blocks.TINTED_GLASS)
            || st.getBlock() instanceof StainedGlassBlock;
    }

    private static boolean doWindow(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        for (int i = 0; i < 200; i++) {
            // Same sampling as doDoor but one block further up and down, y −4..4.
            BlockPos pos = base.offset(RNG.nextInt(13) - 6, RNG.nextInt(9) - 4, RNG.nextInt(13) - 6);
            if (!level.isLoaded(pos) || isTracked(level, pos)) continue;
            BlockState st = level.getBlockState(pos);
            if (!isGlass(st)) continue;
            // Окно «разбивается», пока на него не смотрят — и восстанавливается при взгляде.
            if (looksAt(player, pos)) continue;

            BlockState broken = Blocks.AIR.defaultBlockState();
            // Whether the break spreads is decided from the original state, before it is replaced.
            boolean fullBlock = isFullGlass(st);
            level.setBlock(pos, broken, 3);
            // The entry keeps the player as watcher, so the glass returns as soon as they look at
            // the gap, or after 400 to 799 ticks otherwise.
            ACTIVE_BLOCKS.add(new Entry(level, pos, st, broken, true, player, 400 + RNG.nextInt(400)));
            level.playSound(null, pos, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS,
                0.7f, 0.9f + RNG.nextFloat() * 0.2f);

            // Дополнительно разбиваем 1–2 соседних полных стекла.
            if (fullBlock) {
                // Breaks one or two more cells, taken from the six neighbours in
                // Direction.values() order. Neighbours that are unloaded, already tracked, not
                // full glass or in view are skipped, so fewer break when not enough of them
                // qualify.
                int extra = 1 + RNG.nextInt(2);
                for (Direction dir : Direction.values()) {
                    if (extra <= 0) break;
                    BlockPos np = pos.relative(dir);
                    if (!level.isLoaded(np) || isTracked(level, np)) continue;
                    BlockState ns = level.getBlockState(np);
                    if (isFullGlass(ns) && !looksAt(player, np)) {
                        level.setBlock(np, broken, 3);
                        ACTIVE_BLOCKS.add(new Entry(level, np, ns, broken, true, player, 400 + RNG.nextInt(400)));
                        extra--;
                    }
                }
            }
            return true;
        }
        return false;
    }

    // --- выстрел скелета ---

    private static boolean doSkeleton(ServerLevel level, ServerPlayer player) {
        // Only living skeletons, strays and bogged within RADIUS of the player's box qualify; the
        // ghost and null entity classes are excluded.
        AABB box = player.getBoundingBox().inflate(RADIUS);
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box, mob ->
            mob.isAlive() && (mob.getType() == EntityType.SKELETON
                || mob.getType() == EntityType.STRAY || mob.getType() == EntityType.BOGGED)
                && !(mob instanceof GhostEntity) && !(mob instanceof NullEntity));

        // Only the first qualifying mob in the query's list order shoots, and only once; a mob
        // that is not a RangedAttackMob is passed over.
        for (Mob m : mobs) {
            if (!(m instanceof RangedAttackMob ranged)) continue;
            // Поворачиваем к игроку и стреляем.
            m.getLookControl().setLookAt(player, 30f, 30f);
            ranged.performRangedAttack(player, 1.0f);
            level.playSound(null, m.blockPosition(), SoundEvents.SKELETON_SHOOT,
                SoundSource.HOSTILE, 1.0f, 0.9f + RNG.nextFloat() * 0.2f);
            return true;
        }
        return false;
    }

    // --- активация поршней ---

    private static boolean doPiston(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        for (int i = 0; i < 200; i++) {
            // Same 13×7×13 sampling box as doDoor.
            BlockPos pos = base.offset(RNG.nextInt(13) - 6, RNG.nextInt(7) - 3, RNG.nextInt(13) - 6);
            if (!level.isLoaded(pos) || isTracked(level, pos)) continue;
            BlockState st = level.getBlockState(pos);
            // Only piston bases that carry both EXTENDED and FACING are used.
            if (!(st.getBlock() instanceof PistonBaseBlock)
                    || !st.hasProperty(BlockStateProperties.EXTENDED)
                    || !st.hasProperty(BlockStateProperties.FACING)) continue;

            boolean extended = st.getValue(BlockStateProperties.EXTENDED);
            Direction facing = st.getValue(BlockStateProperties.FACING);
            BlockPos headPos = pos.relative(facing);
            // The cell in front of the piston must also be loaded and free of other entries,
            // because it is changed as well.
            if (!level.isLoaded(headPos) || isTracked(level, headPos)) continue;

            // Возврат через 3–7 сек.
            int dur = 60 + RNG.nextInt(80);
            // A retracted piston extends only if the cell in front is air or replaceable. Both the
            // base and the new head get entries, and the head's entry records what was there
            // before so that restore puts it back.
            if (!extended) {
                BlockState arm = level.getBlockState(headPos);
                if (!(arm.isAir() || arm.canBeReplaced())) continue;
                BlockState ext = st.setValue(BlockStateProperties.EXTENDED, true);
                level.setBlock(pos, ext, 3);
                ACTIVE_BLOCKS.add(new Entry(level, pos, st, ext, false, null, dur));
                BlockState head = Blocks.PISTON_HEAD.defaultBlockState()
                    .setValue(BlockStateProperties.FACING, facing);
                level.setBlock(headPos, head, 3);
                ACTIVE_BLOCKS.add(new Entry(level, headPos, arm, head, false, null, dur));
                level.playSound(null, pos, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS,
                    0.7f, 0.9f + RNG.nextFloat() * 0.2f);
            } else {
                // Голову читаем до втягивания: без выдвинутого основания она сама осыпается в воздух.
                BlockState arm = level.getBlockState(headPos);
                BlockState ret = st.setValue(BlockStateProperties.EXTENDED, false);
                level.setBlock(pos, ret, 3);
                // Reverting this base entry extends the piston again, and the head entry below
                // puts the head back; if the cell in front held no head, only the base changes.
                ACTIVE_BLOCKS.add(new Entry(level, pos, st, ret, false, null, dur));
                if (arm.is(Blocks.PISTON_HEAD)) {
                    BlockState air = Blocks.AIR.defaultBlockState();
                    level.setBlock(headPos, air, 3);
                    ACTIVE_BLOCKS.add(new Entry(level, headPos, arm, air, false, null, dur));
                }
                level.playSound(null, pos, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS,
                    0.7f, 0.9f + RNG.nextFloat() * 0.2f);
            }
            return true;
        }
        return false;
    }

    // --- портал перед игроком ---

    private static boolean doPortal(ServerLevel level, ServerPlayer player) {
        // Точка в ~4 блоках впереди по направлению взгляда.
        double yaw = Math.toRadians(player.getYRot());
        // The look direction on the ground is (−sin yaw, cos yaw), so yaw 0 puts the anchor 4
        // blocks toward +z; the opening starts one block above the player's feet.
        int ox = (int) Math.floor(player.getX() - Math.sin(yaw) * 4.0);
        int oz = (int) Math.floor(player.getZ() + Math.cos(yaw) * 4.0);
        int gy = player.blockPosition().getY() + 1;

        // If the player faces more along z than along x, the opening spans the X axis, otherwise
        // the Z axis, so its face is turned toward the player; dxStep and dzStep then walk the
        // width along that axis.
        Direction.Axis axis = Math.abs(Math.sin(yaw)) < Math.abs(Math.cos(yaw))
            ? Direction.Axis.X : Direction.Axis.Z;
        int dxStep = axis == Direction.Axis.X ? 1 : 0;
        int dzStep = axis == Direction.Axis.X ? 0 : 1;
        BlockPos anchor = new BlockPos(ox, gy, oz);

        // Предпроверка проёма 2×3: только заменяемые блоки, не занятые другими событиями.
        for (int w = 0; w < 2; w++) {
            // The check is all or nothing: any unloaded, non-replaceable or tracked cell in the
            // 2-wide, 3-high opening cancels the event before anything is placed.
            for (int h = 0; h < 3; h++) {
                BlockPos p = anchor.offset(dxStep * w, h, dzStep * w);
                if (!level.isLoaded(p)) return false;
                BlockState s = level.getBlockState(p);
                if (!(s.isAir() || s.canBeReplaced())) return false;
                if (isTracked(level, p)) return false;
            }
        }

        // All frame and portal entries share one timer of 60 to 119 ticks.
        int dur = (3 + RNG.nextInt(4)) * 20;
        BlockState obs = Blocks.OBSIDIAN.defaultBlockState();
        BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);

        // Рамка из обсидиана по периметру 4×5 вокруг проёма.
        for (int w = -1; w <= 2; w++) {
            // w runs from −1 to 2 and h from −1 to 3, and only the 14 border cells of that 4×5
            // rectangle become obsidian. Border cells that are unloaded, tracked, or hold a
            // non-replaceable block other than obsidian are skipped, so the frame can have gaps;
            // existing obsidian is rewritten and tracked like the rest.
            for (int h = -1; h <= 3; h++) {
                boolean border = w == -1 || w == 2 || h == -1 || h == 3;
                if (!border) continue;
                BlockPos p = anchor.offset(dxStep * w, h, dzStep * w);
                if (!level.isLoaded(p) || isTracked(level, p)) continue;
                BlockState was = level.getBlockState(p);
                if (!(was.isAir() || was.canBeReplaced()) && !was.equals(obs)) continue;
                level.setBlock(p, obs, 3);
                ACTIVE_BLOCKS.add(new Entry(level, p, was, obs, false, null, dur));
            }
        }
        // Сам проём 2×3.
        for (int w = 0; w < 2; w++) {
            for (int h = 0; h < 3; h++) {
                BlockPos p = anchor.offset(dxStep * w, h, dzStep * w);
                // No second load or tracking check is needed here: the pre-check covered these six
                // cells and the frame loop never touches them.
                BlockState was = level.getBlockState(p);
                level.setBlock(p, portal, 3);
                ACTIVE_BLOCKS.add(new Entry(level, p, was, portal, false, null, dur));
            }
        }
        level.playSound(null, anchor, SoundEvents.PORTAL_TRIGGER, SoundSource.BLOCKS,
            0.6f, 0.7f + RNG.nextFloat() * 0.2f);
        return true;
    }

    // --- появление призрака из-за укрытия ---

    private static boolean doPeek(ServerLevel level, ServerPlayer player) {
        // Ищем поверхность в 8–22 блоках от игрока: предпочитаем точку за укрытием,
        // иначе берём первую подходящую.
        BlockPos best = null;
        // Each of the 60 samples takes a random angle and a distance of 8 to 22 blocks, and uses
        // the heightmap top that ignores leaves as the standing cell.
        for (int i = 0; i < 60; i++) {
            double ang = RNG.nextDouble() * Math.PI * 2.0;
            double dist = 8.0 + RNG.nextDouble() * 14.0;
            int x = (int) Math.floor(player.getX() - Math.sin(ang) * dist);
            int z = (int) Math.floor(player.getZ() + Math.cos(ang) * dist);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos foot = new BlockPos(x, y, z);
            if (!level.isLoaded(foot)) continue;
            // The feet and head cells must both be replaceable, and Bystanders.clearOfOthers must
            // accept the spot.
            if (!level.getBlockState(foot).canBeReplaced()) continue;
            if (!level.getBlockState(foot.above()).canBeReplaced()) continue;
            if (!Bystanders.clearOfOthers(level, foot, player)) continue;
            if (hiddenFrom(level, player, foot)) {
                best = foot;
                break;
            }
            if (best == null) best = foot; // запасной: первый валидный, если за укрытием не вышло
        }
        if (best == null) return false;

        // One time in four, HauntManager.spawnNullStage(level, player, 1) is called instead of
        // spawning a ghost, and only the sigh is played at the chosen spot.
        if (RNG.nextInt(4) == 0) {
            // Иногда вместо призрака — null-стадия.
            HauntManager.spawnNullStage(level, player, 1);
            level.playSound(null, best, ModSounds.GHOST_SIGH, SoundSource.HOSTILE, 0.4f, 0.8f);
            return true;
        }

        GhostEntity ghost = ModEntities.GHOST.create(level, EntitySpawnReason.EVENT);
        if (ghost == null) return false;
        double fx = best.getX() + 0.5, fz = best.getZ() + 0.5;
        // atan2 gives the player's bearing from the spot in degrees measured from +x, and
        // subtracting 90 turns it into a yaw where 0 faces +z. Example: a player straight toward
        // +z gives 90°, so the yaw is 0.
        float toPlayer = (float) (Math.toDegrees(Math.atan2(player.getZ() - fz, player.getX() - fx)) - 90.0);
        ghost.snapTo(fx, best.getY(), fz, toPlayer, 0.0f);
        ghost.bindToPlayer(player);
        level.addFreshEntity(ghost);
        return true;
    }

    /** Есть ли между точкой и игроком сплошной блок на уровне выше ног (проверка на шаг в сторону игрока). */
    private static boolean hiddenFrom(ServerLevel level, ServerPlayer player, BlockPos spot) {
        // Horizontal direction from the spot's centre to the player; if the player stands within a
        // hundredth of a block of that centre there is no direction, and the spot counts as not
        // hidden.
        Vec3 dir = new Vec3(player.getX() - (spot.getX() + 0.5), 0, player.getZ() - (spot.getZ() + 0.5));
        if (dir.lengthSqr() < 1.0e-4) return false;
        dir = dir.normalize();
        // The cover cell is one block from the spot's centre toward the player, at spot y + 1; for
        // example, a player due east gives x + 1. Only a block for which isSolidRender is true
        // hides the spot.
        BlockPos cover = new BlockPos((int) Math.floor(spot.getX() + 0.5 + dir.x),
            spot.getY() + 1,
            (int) Math.floor(spot.getZ() + 0.5 + dir.z));
        if (!level.isLoaded(cover)) return false;
        return level.getBlockState(cover).isSolidRender();
    }

    // --- таймеры возврата блоков и вагонеток ---

    private static void maintain() {
        // Gaze healing is checked first and short-circuits the countdown, so a healed entry is not
        // decremented. A healed or expired entry is removed after restore, even when restore left
        // the block alone.
        if (!ACTIVE_BLOCKS.isEmpty()) {
            Iterator<Entry> it = ACTIVE_BLOCKS.iterator();
            while (it.hasNext()) {
                Entry e = it.next();
                boolean heal = e.healOnLook && e.watcher != null && e.watcher.isAlive()
                    && looksAt(e.watcher, e.pos);
                if (heal || --e.ticksLeft <= 0) {
                    restore(e);
                    it.remove();
                }
            }
        }
        if (!CARTS.isEmpty()) {
            Iterator<Cart> it = CARTS.iterator();
            while (it.hasNext()) {
                Cart c = it.next();
                try {
                    // A cart removed by other means drops out of tracking, and one whose 100 calls
                    // have run out is discarded; discard is still called on a cart that is already
                    // removed.
                    if (c.cart == null || c.cart.isRemoved() || --c.ticksLeft <= 0) {
                        if (c.cart != null) c.cart.discard();
                        it.remove();
                    } else {
                        // Поддерживаем скорость по горизонтали, сохраняем вертикальную.
                        Vec3 dm = c.cart.getDeltaMovement();
                        // Only x and z are overwritten, so the vertical speed from gravity or
                        // slopes carries on.
                        c.cart.setDeltaMovement(c.vx, dm.y, c.vz);
                    }
                } catch (Throwable ignored) {
                    // A cart that throws is dropped from tracking without being discarded.
                    it.remove();
                }
            }
        }
    }

    private static void restore(Entry e) {
        try {
            // Восстанавливаем только если на «нашем» месте всё ещё наш блок
            // (наш портал, рухнувший в воздух вместе с рамкой, — тоже наш).
            BlockState now = e.level.getBlockState(e.pos);
            // A cell whose block differs from what was placed is left as it is. A portal cell that
            // has become air still counts: frame and interior entries share a timer and the frame
            // entries come first, so when the frame is reverted in the same pass the portal cells
            // may already be gone.
            if (!now.equals(e.placed) && !(e.placed.is(Blocks.NETHER_PORTAL) && now.isAir())) return;
            e.level.setBlock(e.pos, e.original, 3);
            // Only glass entries have healOnLook set, so only they play the placing sound when
            // they return.
            if (e.healOnLook) {
                // Звук восстановления стекла.
                e.level.playSound(null, e.pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.5f, 1.1f);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Linear scan that matches the level by identity and the position by value; events call it
     * before claiming a cell so they avoid cells another entry holds.
     */
    private static boolean isTracked(ServerLevel level, BlockPos pos) {
        for (Entry e : ACTIVE_BLOCKS) {
            if (e.level == level && e.pos.equals(pos)) return true;
        }
        return false;
    }

    /**
     * Compares the view vector with the unit vector from the eyes to the block centre; a dot
     * product above 0.975 means within about 12.8 degrees. Blocks more than 48 away, or at the eye
     * itself, never count, and nothing in between is tested, so a wall does not block the gaze.
     */
    private static boolean looksAt(ServerPlayer p, BlockPos pos) {
        Vec3 eye = p.getEyePosition();
        Vec3 to = Vec3.atCenterOf(pos).subtract(eye);
        double len = to.length();
        if (len > 48.0 || len < 1.0e-3) return false;
        Vec3 look = p.getViewVector(1.0f);
        return look.dot(to.scale(1.0 / len)) > 0.975;
    }

    /** Гарантированно вернуть все изменённые блоки и убрать вагонетки в исходное состояние (выключение). */
    public static void restoreAll() {
        // Reverts every entry at once, ignoring timers and gaze, but restore still leaves changed
        // cells alone and glass still plays its sound. Carts are discarded and both lists emptied,
        // while the cooldown keeps its value.
        for (Entry e : ACTIVE_BLOCKS) {
            restore(e);
        }
        ACTIVE_BLOCKS.clear();
        for (Cart c : CARTS) {
            try {
                if (c.cart != null) c.cart.discard();
            } catch (Throwable ignored) {
            }
        }
        CARTS.clear();
    }
}
