package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.registry.ModItems;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Place a structure from an NBT template at a position, without structure-pool registration.
 *
 * Looks up the server's structure template manager and calls the template's 6-arg
 * placeInWorld through java.lang.reflect; the lookup id is built via MemoryLeak.id().
 */
public final class StructureSpawner {
    private StructureSpawner() {}

    /**
     * Place a structure template ({@code name} is a bare path resolved via MemoryLeak.id).
     * Places at {@code pos} with default StructurePlaceSettings, flags=2, and the level's
     * random source.
     *
     * <p>After a successful place two fixes are applied:
     *  1. <b>underpinning</b> — under each non-air column of the template's bottom slice, fill
     *     air downward with cobblestone (mossy in a pattern), at most 24 blocks;
     *  2. <b>chest seeding</b> — put a few mod-loot items into the empty slots of container
     *     block entities inside the template bounds, skipping those with a loot table bound.
     */
    public static boolean place(ServerLevel level, BlockPos pos, String name) {
        try {
            Object server = level.getServer();
            if (server == null) return false;
            // invokeNoArg returns null when a method is missing or throws, so the second name is
            // only tried after the first has failed.
            Object stm = invokeNoArg(server, "getStructureManager");
            if (stm == null) stm = invokeNoArg(server, "structureManager");
            if (stm == null) return false;

            Object id = MemoryLeak.id(name);
            Object opt = null;
            // The first one-argument "get" whose parameter accepts the id is used. Later overloads
            // are never tried.
            for (Method m : stm.getClass().getMethods()) {
                if (m.getName().equals("get") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(id)) {
                    opt = m.invoke(stm, id);
                    break;
                }
            }
            // Any result that is not an Optional, including null when no "get" matched, ends the
            // placement with false.
            if (!(opt instanceof Optional<?>)) return false;
            Optional<?> o = (Optional<?>) opt;
            if (o.isEmpty()) return false;
            Object template = o.get();

            Class<?> spsClass = Class.forName(
                "net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings");
            // The no-arg constructor is made accessible so that default placement settings can be
            // built even when it is not public.
            Constructor<?> ctor = spsClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object settings = ctor.newInstance();
            Object random = invokeNoArg(level, "getRandom");

            for (Method m : template.getClass().getMethods()) {
                if (m.getName().equals("placeInWorld")) {
                    Class<?>[] p = m.getParameterTypes();
                    // Parameters are matched by runtime type rather than by name. When the level
                    // has no random source, the fifth parameter is not checked and null is passed
                    // for it.
                    if (p.length == 6 && p[0].isInstance(level) && p[1].isInstance(pos)
                            && p[2].isInstance(pos) && p[3].isInstance(settings)
                            && (random == null || p[4].isInstance(random))
                            && (p[5] == int.class || p[5] == Integer.class)) {
                        // The same position is passed twice, and flag 2 is used here and for every
                        // later setBlock.
                        Object res = m.invoke(template, level, pos, pos, settings, random, 2);
                        // A result that is not a Boolean, such as null from a void method, counts
                        // as success, so only an explicit false skips underpinning and chest
                        // seeding.
                        boolean ok = !(res instanceof Boolean) || (Boolean) res;
                        if (ok) {
                            underpin(level, pos, template);
                            seedChests(level, pos, template);
                        }
                        MemoryLeak.devLog("[MemoryLeak] struct-spawn: placed '" + name + "' at " + pos
                            + (ok ? " (underpinned)." : "."));
                        return ok;
                    }
                }
            }
            MemoryLeak.LOGGER.warn("[MemoryLeak] struct-spawn: no placeInWorld(6-arg) match for '" + name + "'.");
            return false;
        } catch (Throwable t) {
            // Any failure, including a reflective one, is logged and turns into false instead of
            // propagating.
            MemoryLeak.LOGGER.warn("[MemoryLeak] struct-spawn: failed for '" + name + "': " + t);
            return false;
        }
    }

    /**
     * Build a stone skirt under each footprint column of a placed structure: below every
     * non-air block of the bottom slice, fill air downward with COBBLESTONE/MOSSY_COBBLESTONE,
     * max 24 blocks. Skips templates whose X or Z size is not in 1..256.
     */
    private static void underpin(ServerLevel level, BlockPos origin, Object template) {
        try {
            Object size = null;
            for (Method m : template.getClass().getMethods()) {
                if (m.getName().equals("getSize") && m.getParameterCount() == 0) { size = m.invoke(template); break; }
            }
            if (size == null) return;
            int sx = ((Number) size.getClass().getMethod("getX").invoke(size)).intValue();
            int sz = ((Number) size.getClass().getMethod("getZ").invoke(size)).intValue();
            // A size outside 1..256 on X or Z skips the whole skirt, which caps the work at
            // 256×256 columns.
            if (sx <= 0 || sz <= 0 || sx > 256 || sz > 256) return;
            BlockState cobble = Blocks.COBBLESTONE.defaultBlockState();
            BlockState mossy = Blocks.MOSSY_COBBLESTONE.defaultBlockState();
            int maxDepth = 24;
            for (int dx = 0; dx < sx; dx++) {
                for (int dz = 0; dz < sz; dz++) {
                    // footprint column check: only underpin where the template actually put
                    // something at the bottom slice (y=0)
                    if (level.getBlockState(origin.offset(dx, 0, dz)).isAir()) continue;
                    BlockPos p = origin.offset(dx, -1, dz);
                    int filled = 0;
                    // Filling stops at the first non-air block or after 24 blocks, whichever comes
                    // first.
                    while (filled < maxDepth && level.getBlockState(p).isAir()) {
                        // The block choice depends only on the column, so a column is all mossy or
                        // all plain. For example, columns (0,0), (2,3) and (1,4) are mossy.
                        level.setBlock(p, ((dx + dz) % 5 == 0) ? mossy : cobble, 2);
                        p = p.below();
                        filled++;
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /** Put a small mod-loot pool into the empty slots of container block entities in the placed
     *  template's bounds. Skips containers that still have a loot table bound. */
    private static void seedChests(ServerLevel level, BlockPos origin, Object template) {
        try {
            Object size = null;
            for (Method m : template.getClass().getMethods()) {
                if (m.getName().equals("getSize") && m.getParameterCount() == 0) { size = m.invoke(template); break; }
            }
            if (size == null) return;
            int sx = ((Number) size.getClass().getMethod("getX").invoke(size)).intValue();
            int sy = ((Number) size.getClass().getMethod("getY").invoke(size)).intValue();
            int sz = ((Number) size.getClass().getMethod("getZ").invoke(size)).intValue();
            if (sx <= 0 || sy <= 0 || sz <= 0 || sx > 256 || sy > 256 || sz > 256) return;
            // mod-only loot pool
            Item[] loot = {
                ModItems.INFECTED_RESIDUE,
                ModItems.INFECTED_DIAMOND,
                ModItems.MEMORY_CORE,
                ModItems.PLAGUE_STONE_LIGHT
            };
            int seeded = 0;
            for (int dx = 0; dx < sx; dx++) for (int dy = 0; dy < sy; dy++) for (int dz = 0; dz < sz; dz++) {
                BlockPos p = origin.offset(dx, dy, dz);
                BlockEntity be = level.getBlockEntity(p);
                if (!(be instanceof Container c)) continue;
                // hasPendingLoot returns false when the lookup fails, so containers without
                // getLootTable are always seeded.
                if (hasPendingLoot(be)) continue; // a loot table is already bound to this container — leave it
                int csize = c.getContainerSize();
                if (csize <= 0) continue;
                // Each container gets 2 to 4 draws.
                int drops = 2 + RNG.nextInt(3);
                for (int k = 0; k < drops; k++) {
                    Item it = loot[RNG.nextInt(loot.length)];
                    if (it == null) continue;
                    // MEMORY_CORE always comes as a single item; other items come in stacks of 1
                    // to 3.
                    int count = (it == ModItems.MEMORY_CORE) ? 1 : (1 + RNG.nextInt(3));
                    // Each draw fills the first empty slot. When no slot is empty, the draw is
                    // lost without notice.
                    for (int s = 0; s < csize; s++) {
                        if (c.getItem(s).isEmpty()) { c.setItem(s, new ItemStack(it, count)); break; }
                    }
                }
                // The container is marked changed and counted even if every draw was lost.
                be.setChanged();
                seeded++;
            }
            if (seeded > 0) MemoryLeak.devLog("[MemoryLeak] struct-spawn: seeded mod loot into " + seeded + " chest(s).");
        } catch (Throwable ignored) {}
    }

    /**
     * This random source is separate from the level's random source and is shared by all calls.
     */
    private static final Random RNG = new Random();

    /** True when the block entity still has a loot table bound (looked up via reflection). */
    private static boolean hasPendingLoot(Object be) {
        try {
            Method m = be.getClass().getMethod("getLootTable");
            return m.invoke(be) != null;
        } catch (Throwable ignored) { return false; }
    }

    private static Object invokeNoArg(Object target, String name) {
        try { return target.getClass().getMethod(name).invoke(target); } catch (Throwable ignored) { return null; }
    }
}
