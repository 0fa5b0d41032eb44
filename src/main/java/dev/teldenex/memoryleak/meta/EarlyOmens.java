package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.Lang;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Environmental ambient events: foreign sounds and odd structures (cairns, lonely stones, bones).
 */
public final class EarlyOmens {

    private static final Random RNG = new Random();

    /**
     * These fields are static and shared across all levels. Both start at 0, so until
     * onSessionStart runs, the first eligible tick fires at once.
     */
    private static int cooldown = 0;
    private static int structCooldown = 0;
    /**
     * This list is filled by footsteps and distant and drained only by tick. Each entry holds its
     * ServerLevel until it plays.
     */
    private static final List<Ping> PENDING = new ArrayList<>();

    /** A sound queued to play after a delay in ticks. */
    private static final class Ping {
        final ServerLevel level; final double x, y, z;
        final SoundEvent sound; final SoundSource src; final float vol, pitch; int ticksLeft;
        Ping(ServerLevel level, double x, double y, double z, SoundEvent sound, SoundSource src, float vol, float pitch, int delay) {
            this.level = level; this.x = x; this.y = y; this.z = z; this.sound = sound; this.src = src;
            this.vol = vol; this.pitch = pitch; this.ticksLeft = delay;
        }
    }

    /** Blocks whose sounds are borrowed for ambient noises. */
    private static final BlockState[] PALETTE = {
            Blocks.SCULK.defaultBlockState(),
            Blocks.BONE_BLOCK.defaultBlockState(),
            Blocks.NETHER_BRICKS.defaultBlockState(),
            Blocks.SOUL_SAND.defaultBlockState(),
            Blocks.GRAVEL.defaultBlockState(),
            Blocks.STONE.defaultBlockState(),
            Blocks.GLASS.defaultBlockState(),
            Blocks.IRON_BLOCK.defaultBlockState(),
            Blocks.OAK_LOG.defaultBlockState(),
            Blocks.OBSIDIAN.defaultBlockState()
    };

    private EarlyOmens() {}

    /** Called on new session — initial delay and structure cooldown. */
    public static void onSessionStart() {
        // The first sound waits 2400 to 4199 ticks and the first structure 24000 to 35999. At 20
        // ticks per second, that is 2 to 3.5 minutes and 20 to 30 minutes.
        cooldown = 2400 + RNG.nextInt(1800);
        structCooldown = 24000 + RNG.nextInt(12000);
    }

    private static final String[] KINDS = {
            "cairn", "pyramid", "monolith", "bones", "stone", "sign", "campfire", "well",
            "mine", "pedestal", "circle", "tower", "path", "portal", "altar", "graveyard",
            "obelisk", "crater", "cage", "brokenbridge", "dump", "witnessgrave", "baldtrees", "cross"
    };

    private static String randomKind() { return KINDS[RNG.nextInt(KINDS.length)]; }

    /** Pick a structure kind by current integrity — low integrity yields darker, corrupted types. */
    private static String kindForIntegrity(double integrity) {
        String[] pool;
        // The bands are: above 70 mundane, above 40 up to 70 odd, and 40 or below corrupted. Kinds
        // listed in two pools (baldtrees, graveyard, monolith, witnessgrave) come up from either
        // band. Each pool is drawn uniformly.
        if (integrity > 70) {
            // High integrity: mundane silhouettes
            pool = new String[]{"cairn","stone","bones","path","campfire","well","baldtrees"};
        } else if (integrity > 40) {
            // Mid integrity: odder
            pool = new String[]{"monolith","pyramid","sign","circle","tower","pedestal","mine","graveyard","witnessgrave","baldtrees"};
        } else {
            // Low integrity: corrupted silhouettes
            pool = new String[]{"altar","graveyard","cage","crater","portal","obelisk","brokenbridge","dump","monolith","cross","witnessgrave"};
        }
        return pool[RNG.nextInt(pool.length)];
    }

    // ===== Manual triggers =====
    public static void forceAmbient(ServerLevel level, ServerPlayer player) { ambientSound(level, player); }
    public static void forceFootsteps(ServerLevel level, ServerPlayer player) { footsteps(level, player); }
    public static void forceStructure(ServerLevel level, ServerPlayer player) {
        structure(level, player, WorldIntegrityState.get(level).getIntegrity());
    }
    public static void forceDistant(ServerLevel level, ServerPlayer player) { distant(level, player); }

    public static void tick(MinecraftServer server, double integrity) {
        // Deliver any due delayed sounds
        if (!PENDING.isEmpty()) {
            Iterator<Ping> it = PENDING.iterator();
            while (it.hasNext()) {
                Ping p = it.next();
                // The decrement comes before the test. A delay of 2 plays on the second tick after
                // queuing, and a delay of 0 or 1 plays on the next tick. Removal goes through the
                // iterator because entries are dropped while the list is being walked.
                if (--p.ticksLeft <= 0) {
                    // A failing sound is still removed below, so it is never retried.
                    try { p.level.playSound(null, p.x, p.y, p.z, p.sound, p.src, p.vol, p.pitch); }
                    catch (Throwable ignored) {}
                    it.remove();
                }
            }
        }

        // Structures — separate, lower frequency
        structureTick(server, integrity);

        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.earlyOmens) return;
        if (integrity < cfg.earlyOmensFloor) return;
        if (Silence.muted()) return;
        // The countdown only advances on ticks that pass the checks above, so it pauses while
        // omens are off, under the floor or muted. When EventGovernor refuses, the cooldown stays
        // at or below zero and the next tick asks again.
        if (--cooldown > 0) return;
        if (!EventGovernor.allow(1, 1)) return;
        // How far past the floor we are, used to shorten the cooldown as things degrade.
        double span = Math.max(1.0, 100.0 - cfg.earlyOmensFloor);
        float frac = (float) Math.min(1.0, Math.max(0.0, (100.0 - integrity) / span));
        // Degradation shortens the cooldown.
        cooldown = 2400 + RNG.nextInt(800) - (int)(1000 * frac);
        // With frac capped at 1, the formula bottoms out at 1400, so this floor only takes effect
        // if those constants change.
        if (cooldown < 600) cooldown = 600;
        // Only the first non-spectator player found in any level gets the omen, and the return
        // ends the tick. With no such player, the cooldown has still been reset and this round is
        // skipped.
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                emit(level, player, integrity);
                return;
            }
        }
    }

    /** Structures — separate, much lower frequency. */
    private static void structureTick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.earlyOmens || !cfg.earlyOmensStructures) return;
        // This counts down on every server tick regardless of Silence or integrity.
        if (--structCooldown > 0) return;
        // Unlike the sound cooldown, this scales over the full 0 to 100 range, not from the
        // configured floor. Example: integrity 30 gives frac 0.7, so the next gap is 30000 to
        // 47999 minus 9800, which is 20200 to 38199 ticks. The lowest reachable value is 16000,
        // above the 9600 floor.
        float frac = (float) Math.min(1.0, Math.max(0.0, (100.0 - integrity) / 100.0));
        // Closer together as things degrade, down to a floor.
        structCooldown = 30000 + RNG.nextInt(18000) - (int)(14000 * frac);
        if (structCooldown < 9600) structCooldown = 9600;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                // A failure while building is swallowed. The cooldown was already reset, so the
                // next attempt waits a full interval.
                try { structure(level, player, integrity); } catch (Throwable ignored) {}
                return;
            }
        }
    }

    private static void emit(ServerLevel level, ServerPlayer player, double integrity) {
        // Mix: ambient sound (0.45), footsteps (0.25), distant noise (0.3)
        double roll = RNG.nextDouble();
        try {
            // The thresholds are cumulative, so footsteps take 0.45 to 0.7 and distant noise the
            // rest. An exception from any branch is swallowed by the catch below.
            if (roll < 0.45) ambientSound(level, player);
            else if (roll < 0.7) footsteps(level, player);
            else distant(level, player);
        } catch (Throwable ignored) {}
    }

    /** Foreign block sound from a random direction around the player. */
    private static void ambientSound(ServerLevel level, ServerPlayer player) {
        // Place 6–18 blocks away in a random direction
        double ang = RNG.nextDouble() * Math.PI * 2;
        double dist = 6.0 + RNG.nextDouble() * 12.0;
        // Every offset in this class uses the (-sin, cos) facing form, with yaw 0 toward +Z. Here
        // the angle is uniformly random.
        double x = player.getX() - Math.sin(ang) * dist;
        double z = player.getZ() + Math.cos(ang) * dist;
        double y = player.getY() + (RNG.nextInt(5) - 2); // slight vertical offset

        // Borrow the sound of a random palette block
        BlockState state = PALETTE[RNG.nextInt(PALETTE.length)];
        SoundType type = state.getSoundType();
        SoundEvent sound = pickSound(type);
        float vol = 0.25f + RNG.nextFloat() * 0.4f;
        float pitch = 0.5f + RNG.nextFloat() * 0.4f; // slow and deep — "from far away"
        level.playSound(null, x, y, z, sound, SoundSource.AMBIENT, vol, pitch);
    }

    /** Occasional far noises (bells / wood creak / a few distant steps / whisper). */
    private static void distant(ServerLevel level, ServerPlayer player) {
        double ang = RNG.nextDouble() * Math.PI * 2;
        // This places the noise 8 to 22 blocks out, a little further than ambientSound's 6 to 18.
        double dist = 8.0 + RNG.nextDouble() * 14.0;
        double x = player.getX() - Math.sin(ang) * dist;
        double z = player.getZ() + Math.cos(ang) * dist;
        double y = player.getY() + (RNG.nextInt(5) - 2);
        // The four variants are equally likely, and the default branch covers roll 3.
        switch (RNG.nextInt(4)) {
            case 0 -> level.playSound(null, x, y, z, ModSounds.AMBIENT_DISTANT_BELLS,
                    SoundSource.AMBIENT, 0.5f, 0.8f + RNG.nextFloat() * 0.3f);
            case 1 -> {
                // Wood creaking — generic log noise pretending to be a boot on a plank floor
                SoundType wood = Blocks.OAK_LOG.defaultBlockState().getSoundType();
                level.playSound(null, x, y, z,
                        RNG.nextBoolean() ? wood.getHitSound() : wood.getStepSound(),
                        SoundSource.AMBIENT, 0.4f, 0.5f + RNG.nextFloat() * 0.2f);
            }
            case 2 -> {
                // A few ghost steps at one distant spot, queued with gaps
                int paces = 3 + RNG.nextInt(3);
                int when = 2;
                for (int i = 0; i < paces; i++) {
                    // HOSTILE, so these follow the player's hostile-creatures volume setting
                    // rather than the ambient one.
                    PENDING.add(new Ping(level, x, y, z, ModSounds.GHOST_STEP, SoundSource.HOSTILE,
                            0.45f, 0.9f + RNG.nextFloat() * 0.2f, when));
                    when += 7 + RNG.nextInt(5);
                }
            }
            default -> level.playSound(null, x, y, z, ModSounds.DISTORTED_WHISPER,
                    SoundSource.AMBIENT, 0.4f, 0.85f + RNG.nextFloat() * 0.25f);
        }
    }

    /**
     * Step, hit, fall and break sounds are each chosen with probability 1/4.
     */
    private static SoundEvent pickSound(SoundType t) {
        switch (RNG.nextInt(4)) {
            case 0 -> { return t.getStepSound(); }
            case 1 -> { return t.getHitSound(); }
            case 2 -> { return t.getFallSound(); }
            default -> { return t.getBreakSound(); }
        }
    }

    /** A few irregular footsteps from behind — spaced and uneven, like no ordinary gait. */
    private static void footsteps(ServerLevel level, ServerPlayer player) {
        BlockState under = level.getBlockState(player.blockPosition().below());
        // A player in the air, jumping, flying or over a gap, has air below. Stone gives the steps
        // a sound in that case.
        if (under.isAir()) under = Blocks.STONE.defaultBlockState();
        SoundEvent step = under.getSoundType().getStepSound();

        // Direction: roughly behind the player, with irregular lateral sway.
        double yaw = Math.toRadians(player.getYRot());
        double spread = (RNG.nextDouble() - 0.5) * Math.toRadians(80); // up to ±40° from behind
        // Adding PI turns the facing direction around, so the prints start behind the player.
        double ang = yaw + Math.PI + spread;
        // First print 7–11 blocks behind the player.
        double dist = 7.0 + RNG.nextDouble() * 4.0;
        int steps = 4 + RNG.nextInt(4);          // 4-7 irregular footsteps
        // The player's position is captured once, so the prints stay where they were aimed even if
        // the player walks away before they play.
        double px = player.getX(), py = player.getY(), pz = player.getZ();
        // The first print plays after 2 to 5 ticks, then 5 to 8 ticks pass between prints.
        int when = 2 + RNG.nextInt(4);
        for (int i = 0; i < steps; i++) {
            // each print a little closer; gaps between prints jitter for an uneven gait
            double d = Math.max(1.5, dist - i * (1.0 + RNG.nextDouble()));
            double x = px - Math.sin(ang) * d;
            double z = pz + Math.cos(ang) * d;
            float vol = 0.5f + RNG.nextFloat() * 0.2f;
            float pitch = 0.85f + RNG.nextFloat() * 0.2f;
            PENDING.add(new Ping(level, x, py, z, step, SoundSource.HOSTILE, vol, pitch, when));
            when += 5 + RNG.nextInt(4);
        }
    }

    // ===== STRUCTURES =====

    /** Build an integrity-appropriate strange structure 20–50 blocks away in a random direction. */
    private static void structure(ServerLevel level, ServerPlayer player, double integrity) {
        // Picked from a distant ring around the player, never right next to them.
        double ang = RNG.nextDouble() * Math.PI * 2;
        double dist = 20.0 + RNG.nextDouble() * 30.0;
        // Math.floor makes negative coordinates round toward minus infinity, so the block contains
        // the chosen point.
        int x = (int) Math.floor(player.getX() - Math.sin(ang) * dist);
        int z = (int) Math.floor(player.getZ() + Math.cos(ang) * dist);
        // MOTION_BLOCKING_NO_LEAVES ignores leaves, then a short descent past air/foliage
        // lands on the first solid block.
        int y = solidGround(level, x, z);
        BlockPos ground = new BlockPos(x, y, z);
        // An unloaded target is skipped without building anything. The structure cooldown has
        // already been reset.
        if (!level.isLoaded(ground)) return;
        // Must look like a site: solid ground directly under it, and the block itself is empty or
        // replaceable. Never drop a column of stone into open space or onto a shelf edge.
        if (!level.getBlockState(ground.below()).isSolidRender()) return;
        if (!canStamp(level.getBlockState(ground))) return;
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Area cap: refuse the placement if the player's surroundings are already dense with our things.
        if (cfg.maxStructuresPerArea > 0
                && StructureRegistry.countNear(level, player.blockPosition(), cfg.structureAreaRadius) >= cfg.maxStructuresPerArea) {
            return;
        }
        String kind = kindForIntegrity(integrity); // better integrity → mundane kinds, worse → dark/corrupted ones
        buildKind(level, ground, kind);
    }

    /** A structure may only occupy space that is empty or replaceable — never solid world terrain. */
    private static boolean canStamp(BlockState s) {
        // Fluid blocks count as replaceable, so water passes this check; solidGround adds its own
        // fluid test for that reason.
        return s.isAir() || s.canBeReplaced()
                || s.is(BlockTags.FLOWERS)
                || s.is(BlockTags.SMALL_FLOWERS)
                || s.is(BlockTags.LEAVES)
                || s.is(BlockTags.SAPLINGS);
    }

    /** Y of the empty cell just above the first solid floor at (x,z), descending at most 4 blocks
     *  from the heightmap past air and foliage. */
    private static int solidGround(ServerLevel level, int x, int z) {
        // MOTION_BLOCKING_NO_LEAVES gives the cell above the highest motion-blocking block that is
        // not leaves, so a tree canopy does not lift the site.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos p = new BlockPos(x, top, z);
        // descend past air and replaceable foliage, but stop above fluids
        for (int i = 0; i < 4; i++) {
            BlockState below = level.getBlockState(p.below());
            // Without the fluid test, the descent would sink below a water surface, since canStamp
            // accepts water. There are at most 4 steps, so the result is never more than 4 below
            // the heightmap value.
            if (below.isAir() || (canStamp(below) && below.getFluidState().isEmpty())) p = p.below();
            else break;
        }
        return p.getY();
    }

    /**
     * Place a chest holding a written book with one randomly chosen lore fragment from {@link Lang}.
     * The lines go in as literal text, not translatable keys.
     */
    private static void placeRitualBookChest(ServerLevel level, BlockPos pos) {
        // This uses the same guard as placeLootChest but has no config or chance check. The caller
        // rolls ritualBookChance.
        if (!level.isLoaded(pos) || !canStamp(level.getBlockState(pos))) return;
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        try {
            if (!(level.getBlockEntity(pos) instanceof Container c)
                    || c.getContainerSize() <= 0) return;
            // Each book carries one fragment, picked at random.
            int part = 1 + RNG.nextInt(8);
            ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
            book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                    Filterable.passThrough("Memory Leak"), "???", 0,
                    List.of(Filterable.passThrough(Component.literal(Lang.bookPage(part)))),
                    false));
            book.set(DataComponents.CUSTOM_NAME, Component.literal(Lang.bookTitle(part)));
            // The book goes into one random slot, overwriting whatever that slot held.
            c.setItem(RNG.nextInt(c.getContainerSize()), book);
            c.setChanged();
        } catch (Throwable ignored) {}
    }

    private static void placeIfAir(ServerLevel level, BlockPos pos, BlockState state) {
        if (!level.isLoaded(pos)) return;
        // only ever stamp onto empty / replaceable space — never overwrite terrain
        if (!canStamp(level.getBlockState(pos))) return;
        level.setBlockAndUpdate(pos, state);
    }

    private static int topY(ServerLevel level, int x, int z) {
        // the empty cell above the solid floor — see solidGround
        return solidGround(level, x, z);
    }

    private static void column(ServerLevel level, int x, int z, int height, BlockState state) {
        int gy = topY(level, x, z);
        // The column starts at the empty cell above the floor and goes up. Each cell is skipped on
        // its own if occupied, so a column can come out with gaps.
        for (int i = 0; i < height; i++) placeIfAir(level, new BlockPos(x, gy + i, z), state);
    }

    /**
     * options must not be empty, and each block is equally likely.
     */
    private static BlockState pick(Block... options) { return options[RNG.nextInt(options.length)].defaultBlockState(); }

    /** Spawn a site of the given kind ~6 blocks in front of the player and return its ground position. */
    public static BlockPos forceStructureKind(ServerLevel level, ServerPlayer player, String kind) {
        double yaw = Math.toRadians(player.getYRot());
        // In Minecraft, yaw 0 faces +Z and the facing direction is (-sin yaw, cos yaw), so this
        // point is 6 blocks straight ahead.
        int x = (int) Math.floor(player.getX() - Math.sin(yaw) * 6);
        int z = (int) Math.floor(player.getZ() + Math.cos(yaw) * 6);
        int y = topY(level, x, z);
        BlockPos ground = new BlockPos(x, y, z);
        buildKind(level, ground, kind);
        return ground;
    }

    /** Builds a structure of the given kind at {@code ground} and records it in the persistent registry. */
    private static void buildKind(ServerLevel level, BlockPos ground, String kind) {
        switch (kind) {
            case "cairn" -> cairn(level, ground);
            case "pyramid" -> pyramid(level, ground);
            case "monolith" -> monolith(level, ground);
            case "bones" -> bones(level, ground);
            case "stone" -> lonelyStone(level, ground);
            case "sign" -> brokenSign(level, ground);
            case "campfire" -> campfire(level, ground);
            case "well" -> well(level, ground);
            case "mine" -> mine(level, ground);
            case "pedestal" -> pedestal(level, ground);
            case "circle" -> circle(level, ground);
            case "tower" -> tower(level, ground);
            case "path" -> pathStub(level, ground);
            case "portal" -> portal(level, ground);
            case "altar" -> altar(level, ground);
            case "graveyard" -> graveyard(level, ground);
            case "obelisk" -> obelisk(level, ground);
            case "crater" -> crater(level, ground);
            case "cage" -> cage(level, ground);
            case "brokenbridge" -> brokenBridge(level, ground);
            case "dump" -> dump(level, ground);
            case "witnessgrave" -> witnessGrave(level, ground);
            case "baldtrees" -> baldTrees(level, ground);
            case "cross" -> floatingCross(level, ground);
            // effigy, terminal, heapstack and vigil are not in KINDS or in any kindForIntegrity
            // pool. In this class they are reached only through forceStructureKind.
            case "effigy" -> effigy(level, ground);
            case "terminal" -> terminal(level, ground);
            case "heapstack" -> heapstack(level, ground);
            case "vigil" -> vigil(level, ground);
            default -> { // unknown kind: one of the simple ones at random
                switch (RNG.nextInt(6)) { case 0 -> cairn(level, ground); case 1 -> pyramid(level, ground);
                    case 2 -> monolith(level, ground); case 3 -> lonelyStone(level, ground);
                    case 4 -> brokenSign(level, ground); default -> bones(level, ground); }
            }
        }
        // The record is written even when the kind was unknown and a fallback shape was built, and
        // it stores the original string. It is also written when every block was skipped as
        // occupied. StructureRegistry.countNear counts these records for the area cap in
        // structure().
        StructureRegistry.record(level, ground, kind);
    }

    /** A dark human-like effigy: a body pillar with arms and a soul torch for a head. */
    private static void effigy(ServerLevel level, BlockPos c) {
        BlockState body = pick(Blocks.COAL_BLOCK, Blocks.OBSIDIAN, Blocks.BLACKSTONE);
        int cx = c.getX(), cz = c.getZ(), gy = topY(level, cx, cz);
        // The torso fills gy to gy + 3, the arms sit at gy + 2, and the head torch sits directly
        // on the torso at gy + 4.
        for (int i = 0; i < 4; i++) placeIfAir(level, new BlockPos(cx, gy + i, cz), body);     // torso
        placeIfAir(level, new BlockPos(cx + 1, gy + 2, cz), body);                             // arms
        placeIfAir(level, new BlockPos(cx - 1, gy + 2, cz), body);
        placeIfAir(level, new BlockPos(cx, gy + 4, cz), Blocks.SOUL_TORCH.defaultBlockState()); // head torch
    }

    /** An abandoned terminal — stone plinth, dead screen, a cobweb on top. */
    private static void terminal(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ(), gy = topY(level, cx, cz);
        placeIfAir(level, new BlockPos(cx, gy, cz), Blocks.STONE_BRICKS.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 1, gy, cz), Blocks.STONE_BRICKS.defaultBlockState());
        for (int yy = 1; yy <= 2; yy++) {
            placeIfAir(level, new BlockPos(cx, gy + yy, cz), Blocks.BLACK_CONCRETE.defaultBlockState());
            placeIfAir(level, new BlockPos(cx + 1, gy + yy, cz), Blocks.BLACK_CONCRETE.defaultBlockState());
        }
        placeIfAir(level, new BlockPos(cx, gy + 3, cz), Blocks.REDSTONE_LAMP.defaultBlockState()); // dead screen
        placeIfAir(level, new BlockPos(cx, gy + 4, cz), Blocks.REDSTONE_TORCH.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 1, gy + 3, cz), Blocks.COBWEB.defaultBlockState());
    }

    /** A stack of blocks that don't go together, topped by a redstone torch. */
    private static void heapstack(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ(), gy = topY(level, cx, cz);
        // The stack has 5 to 8 courses.
        int h = 5 + RNG.nextInt(4);
        for (int i = 0; i < h; i++) {
            // slight lean — every third course juts out, like a load balanced by hand
            int ox = (i % 3 == 2) ? (RNG.nextBoolean() ? 1 : -1) : 0;
            BlockState s = pick(Blocks.STONE, Blocks.DIRT, Blocks.OAK_PLANKS, Blocks.IRON_BLOCK,
                    Blocks.BONE_BLOCK, Blocks.NETHER_BRICKS, Blocks.SAND, Blocks.COAL_BLOCK);
            placeIfAir(level, new BlockPos(cx + ox, gy + i, cz), s);
        }
        placeIfAir(level, new BlockPos(cx, gy + h, cz), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    /** A vigil — a worn patch with a chiselled marker, ringed by stones with soul torches. */
    private static void vigil(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ(), gy = topY(level, cx, cz);
        placeIfAir(level, new BlockPos(cx, gy, cz), Blocks.COARSE_DIRT.defaultBlockState()); // worn square
        placeIfAir(level, new BlockPos(cx, gy, cz + 1), Blocks.COARSE_DIRT.defaultBlockState());
        // the marker
        placeIfAir(level, new BlockPos(cx, gy, cz - 1), Blocks.STONE_BRICKS.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 1, cz - 1), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        // The ring sits two blocks out on each axis, one beyond the worn patch and the marker.
        int[][] ring = {{-2, 0}, {2, 0}, {0, -2}, {0, 2}};
        for (int[] r : ring) {
            placeIfAir(level, new BlockPos(cx + r[0], gy, cz + r[1]), Blocks.COBBLESTONE.defaultBlockState());
            placeIfAir(level, new BlockPos(cx + r[0], gy + 1, cz + r[1]),
                    Blocks.SOUL_TORCH.defaultBlockState());
        }
    }

    // ===== patterns =====

    private static void cairn(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        // Wider base — 3x3 ring of stones (incl. corners, with occasional gaps)
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (Math.abs(dx) == 1 && Math.abs(dz) == 1 && RNG.nextInt(3) == 0) continue; // gap
            column(level, cx + dx, cz + dz, 1, RNG.nextBoolean() ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
        }
        // Second layer — 2x2
        for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) {
            // Each column() call reads the ground again through topY, and the heightmap now
            // includes the base course just placed. So this 2x2 layer stacks on top of the base
            // instead of filling the same cells.
            column(level, cx + dx, cz + dz, 2, RNG.nextBoolean() ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
        }
        // Pillar of varying height (3-5)
        int h = 3 + RNG.nextInt(3);
        // This is read after both layers exist, so the pillar starts above the second layer.
        // Moving this line before the layer loops would bury the pillar inside them.
        int gy = topY(level, cx, cz);
        for (int i = 0; i < h; i++) placeIfAir(level, new BlockPos(cx, gy + i, cz),
                RNG.nextBoolean() ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
        // Single redstone torch atop the pillar
        placeIfAir(level, new BlockPos(cx, gy + h, cz), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    private static void pyramid(ServerLevel level, BlockPos c) {
        BlockState b = pick(Blocks.NETHER_BRICKS, Blocks.BONE_BLOCK, Blocks.STONE_BRICKS);
        int gy = topY(level, c.getX(), c.getZ());
        // The pyramid steps up from a 5x5 course to a 3x3 course to a single block.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
            placeIfAir(level, new BlockPos(c.getX() + dx, gy, c.getZ() + dz), b);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            placeIfAir(level, new BlockPos(c.getX() + dx, gy + 1, c.getZ() + dz), b);
        placeIfAir(level, new BlockPos(c.getX(), gy + 2, c.getZ()), b);
        if (RNG.nextBoolean()) placeIfAir(level, new BlockPos(c.getX(), gy + 3, c.getZ()), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    private static void monolith(ServerLevel level, BlockPos c) {
        BlockState b = pick(Blocks.OBSIDIAN, Blocks.STONE_BRICKS, Blocks.NETHER_BRICKS);
        int gy = topY(level, c.getX(), c.getZ());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            placeIfAir(level, new BlockPos(c.getX() + dx, gy, c.getZ() + dz), b);
        // The pillar rises 6 to 9 blocks above the 3x3 base, with the torch one above it.
        int h = 6 + RNG.nextInt(4);
        for (int i = 1; i <= h; i++)
            placeIfAir(level, new BlockPos(c.getX(), gy + i, c.getZ()), b);
        // single lit torch atop
        placeIfAir(level, new BlockPos(c.getX(), gy + h + 1, c.getZ()), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    /** A bone spine with ribs and a small skull-like clump at one end. */
    private static void bones(ServerLevel level, BlockPos c) {
        BlockState b = Blocks.BONE_BLOCK.defaultBlockState();
        int gy = topY(level, c.getX(), c.getZ());
        // The spine is 3 or 4 long, with ribs on the even indices.
        int len = 3 + RNG.nextInt(2);
        for (int i = 0; i < len; i++) {
            placeIfAir(level, new BlockPos(c.getX() + i, gy, c.getZ()), b);
            if (i % 2 == 0) {
                placeIfAir(level, new BlockPos(c.getX() + i, gy, c.getZ() - 1), b);
                placeIfAir(level, new BlockPos(c.getX() + i, gy, c.getZ() + 1), b);
            }
        }
        // little skull-like clump
        placeIfAir(level, new BlockPos(c.getX() - 1, gy, c.getZ()), b);
        placeIfAir(level, new BlockPos(c.getX() - 1, gy + 1, c.getZ()), b);
        // The cobweb goes just past the spine's far end.
        if (RNG.nextBoolean()) placeIfAir(level, new BlockPos(c.getX() + len, gy, c.getZ()), Blocks.COBWEB.defaultBlockState());
    }

    private static void lonelyStone(ServerLevel level, BlockPos c) {
        BlockState s = RNG.nextBoolean() ? Blocks.STONE.defaultBlockState() : Blocks.GRANITE.defaultBlockState();
        int gy = topY(level, c.getX(), c.getZ());
        for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) {
            placeIfAir(level, new BlockPos(c.getX() + dx, gy,     c.getZ() + dz), s);
            placeIfAir(level, new BlockPos(c.getX() + dx, gy + 1, c.getZ() + dz), s);
        }
        // The sponge sits on one corner of the 2x2 top.
        placeIfAir(level, new BlockPos(c.getX(), gy + 2, c.getZ()), Blocks.SPONGE.defaultBlockState());
    }

    private static void brokenSign(ServerLevel level, BlockPos c) {
        int gy = topY(level, c.getX(), c.getZ());
        placeIfAir(level, new BlockPos(c.getX(), gy, c.getZ()), Blocks.COBBLESTONE.defaultBlockState());
        BlockPos signPos = new BlockPos(c.getX(), gy + 1, c.getZ());
        // The cobblestone below goes through placeIfAir and may be skipped. The sign still goes up
        // if its own cell is free.
        if (!level.isLoaded(signPos) || !canStamp(level.getBlockState(signPos))) return;
        level.setBlockAndUpdate(signPos, Blocks.OAK_SIGN.defaultBlockState());
        SignLore.write(level, signPos);
    }

    private static void campfire(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        // Cobblestone ring 3x3 (without the center and the two log cells beside it)
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            // The middle row is skipped so the centre and the two log cells are left for the
            // placements below.
            if (dz != 0)
                column(level, cx + dx, cz + dz, 1, Blocks.COBBLESTONE.defaultBlockState());
        }
        // Center: cold ground, no "fire" block — dead campfire
        int gy = topY(level, cx, cz);
        placeIfAir(level, new BlockPos(cx, gy, cz), RNG.nextBoolean() ? Blocks.GRAVEL.defaultBlockState() : Blocks.SOUL_SAND.defaultBlockState());
        // Two logs beside the center
        placeIfAir(level, new BlockPos(cx - 1, gy, cz), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 1, gy, cz), Blocks.OAK_LOG.defaultBlockState());
        // Occasional redstone torch — for atmosphere
        if (RNG.nextBoolean()) placeIfAir(level, new BlockPos(cx, gy + 1, cz), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    private static void well(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        int gy = topY(level, cx, cz);
        // Stone ring around the hole
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) {
                // Center = a shallow hole with gravel at the bottom
                level.setBlockAndUpdate(new BlockPos(cx, gy - 1, cz), Blocks.AIR.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(cx, gy - 2, cz), Blocks.GRAVEL.defaultBlockState());
            } else {
                column(level, cx + dx, cz + dz, 1, Blocks.COBBLESTONE.defaultBlockState());
            }
        }
        // Wooden corner posts
        placeIfAir(level, new BlockPos(cx - 1, gy + 1, cz - 1), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 1, gy + 1, cz - 1), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx - 1, gy + 1, cz + 1), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 1, gy + 1, cz + 1), Blocks.OAK_LOG.defaultBlockState());
        // This must follow the digging. gy - 1 is solid ground until it is cleared, and
        // placeLootChest refuses cells that canStamp rejects.
        placeLootChest(level, new BlockPos(cx, gy - 1, cz));                   // in the hole
        // The sign sits on the gy + 1 corner post, so loreSignAt finds a block underneath and adds
        // no cobblestone.
        loreSignAt(level, new BlockPos(cx - 1, gy + 2, cz - 1));               // a warning, atop a post
    }

    private static void mine(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        int gy = topY(level, cx, cz);
        // Mouth: two oak log posts + upper beam
        placeIfAir(level, new BlockPos(cx - 1, gy, cz), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx - 1, gy + 1, cz), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 1, gy, cz), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 1, gy + 1, cz), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx - 1, gy + 2, cz), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx,     gy + 2, cz), Blocks.OAK_LOG.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 1, gy + 2, cz), Blocks.OAK_LOG.defaultBlockState());
        // Cobweb inside the mouth
        placeIfAir(level, new BlockPos(cx, gy + 1, cz), Blocks.COBWEB.defaultBlockState());
        // A short shaft going down, lined with sculk on one side
        for (int i = 1; i <= 4; i++) {
            // The shaft clears gy - 1 down to gy - 4, with a sculk lining on the z + 1 side.
            level.setBlockAndUpdate(new BlockPos(cx, gy - i, cz), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(cx, gy - i, cz + 1), Blocks.SCULK.defaultBlockState());
        }
        // gy - 4 is the last cell the shaft loop cleared, which is why this call must come after
        // the loop.
        placeLootChest(level, new BlockPos(cx, gy - 4, cz));                   // at the bottom of the shaft
        loreSignAt(level, new BlockPos(cx, gy + 3, cz));                       // a sign above the mouth
    }

    private static void pedestal(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        // 3x3 platform + 1 central block
        int gy = topY(level, cx, cz);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            placeIfAir(level, new BlockPos(cx + dx, gy, cz + dz), Blocks.STONE_BRICKS.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 1, cz), Blocks.STONE_BRICKS.defaultBlockState());
        // Four iron blocks around the top — as if something was removed
        placeIfAir(level, new BlockPos(cx - 1, gy + 2, cz), Blocks.IRON_BLOCK.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 1, gy + 2, cz), Blocks.IRON_BLOCK.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 2, cz - 1), Blocks.IRON_BLOCK.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 2, cz + 1), Blocks.IRON_BLOCK.defaultBlockState());
    }

    private static void circle(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        // All eight offsets are at Manhattan distance 2, which forms a diamond ring around the
        // centre.
        int[][] ring = {{2,0},{-2,0},{0,2},{0,-2},{1,1},{1,-1},{-1,1},{-1,-1}};
        // 8 stones of uneven height — looks like a forgotten ritual
        for (int[] o : ring) {
            // Each stone is 1 or 2 blocks high.
            int h = 1 + RNG.nextInt(2);
            column(level, cx + o[0], cz + o[1], h, RNG.nextBoolean() ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.STONE.defaultBlockState());
        }
        // Gravel center with a redstone torch
        int gy = topY(level, cx, cz);
        placeIfAir(level, new BlockPos(cx, gy, cz), Blocks.GRAVEL.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 1, cz), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    private static void tower(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        int h = 5 + RNG.nextInt(3);
        int gy = topY(level, cx, cz);
        for (int i = 0; i < h; i++) {
            // ring of 3x3 walls, partially open at the top
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue; // center stays empty
                // Only in the top course, each cell has a 1-in-3 chance to be left out.
                if (i >= h - 1 && RNG.nextInt(3) == 0) continue; // some holes in the top
                // Mossy blocks appear only in the top two courses, half the time.
                BlockState s = (i >= h - 2 && RNG.nextBoolean())
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : Blocks.STONE_BRICKS.defaultBlockState();
                placeIfAir(level, new BlockPos(cx + dx, gy + i, cz + dz), s);
            }
        }
        // Entrance on one side — 2 blocks high
        level.setBlockAndUpdate(new BlockPos(cx, gy, cz - 1), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(cx, gy + 1, cz - 1), Blocks.AIR.defaultBlockState());
    }

    private static void pathStub(ServerLevel level, BlockPos c) {
        double ang = RNG.nextDouble() * Math.PI * 2;
        double sx = -Math.sin(ang), sz = Math.cos(ang);
        int len = 10 + RNG.nextInt(9);
        for (int i = 0; i < len; i++) {
            // Math.floor steps negative coordinates the same way as positive ones along the
            // direction.
            int x = (int) Math.floor(c.getX() + sx * i);
            int z = (int) Math.floor(c.getZ() + sz * i);
            // gy - 1 is the floor block itself. The path replaces it directly, so it lies flush
            // with the ground instead of on top.
            int gy = topY(level, x, z);
            // gravel path, sometimes a cobblestone block
            level.setBlockAndUpdate(new BlockPos(x, gy - 1, z), RNG.nextInt(4) == 0 ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.GRAVEL.defaultBlockState());
        }
    }

    private static void portal(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        int gy = topY(level, cx, cz);
        // bottom rim
        for (int i = 0; i < 3; i++) placeIfAir(level, new BlockPos(cx + i, gy, cz), Blocks.OBSIDIAN.defaultBlockState());
        // one side
        for (int i = 1; i <= 4; i++) placeIfAir(level, new BlockPos(cx, gy + i, cz), Blocks.OBSIDIAN.defaultBlockState());
        // This completes an L with the side post: one block across the top, so the frame is only
        // partly closed.
        placeIfAir(level, new BlockPos(cx + 1, gy + 4, cz), Blocks.OBSIDIAN.defaultBlockState());
        // no nether portal block, no igniter — a shape, nothing else
    }

    /** A grave: a coarse dirt mound, a worn stone-brick headstone, a wither rose or cobweb,
     *  sometimes a bone block at the foot, and a lore sign beside the headstone. */
    private static void witnessGrave(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ(), gy = topY(level, cx, cz);
        // grave patch — two cells long
        placeIfAir(level, new BlockPos(cx, gy, cz), Blocks.COARSE_DIRT.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy, cz + 1), RNG.nextBoolean() ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.PODZOL.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 1, cz), Blocks.COARSE_DIRT.defaultBlockState()); // the mound's slight bulge
        // headstone — worn, never carved
        placeIfAir(level, new BlockPos(cx, gy, cz - 1), Blocks.STONE_BRICKS.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 1, cz - 1), RNG.nextBoolean() ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 2, cz - 1), Blocks.STONE_BRICK_WALL.defaultBlockState());
        // one wither rose or cobweb on top of the mound
        placeIfAir(level, new BlockPos(cx, gy + 2, cz), RNG.nextBoolean() ? Blocks.WITHER_ROSE.defaultBlockState() : Blocks.COBWEB.defaultBlockState());
        // maybe a bone out of place at the foot, in half of the graves
        if (RNG.nextBoolean())
            placeIfAir(level, new BlockPos(cx, gy + 1, cz + 1), Blocks.BONE_BLOCK.defaultBlockState());
        loreSignAt(level, new BlockPos(cx - 1, gy + 1, cz - 1)); // a name, perhaps
    }

    /** A ring of dead, leafless trunks around a short stump. */
    private static void baldTrees(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        BlockState log = Blocks.OAK_LOG.defaultBlockState();
        BlockState stripped = Blocks.STRIPPED_OAK_LOG.defaultBlockState();
        // the centre stump
        int sy = topY(level, cx, cz);
        placeIfAir(level, new BlockPos(cx, sy, cz), log);
        placeIfAir(level, new BlockPos(cx, sy + 1, cz), stripped);
        // a ring of skeletal trunks at irregular offsets
        int[][] spots = {{2, 0}, {-2, 1}, {1, 2}, {-1, -2}, {3, -1}};
        int trees = 3 + RNG.nextInt(3);
        // trees is 3 to 5 and spots has 5 entries, so at most every spot is used.
        for (int i = 0; i < trees && i < spots.length; i++) {
            int x = cx + spots[i][0], z = cz + spots[i][1];
            int h = 4 + RNG.nextInt(4);
            BlockState wood = RNG.nextBoolean() ? log : Blocks.SPRUCE_LOG.defaultBlockState();
            int gy = topY(level, x, z);
            column(level, x, z, h, wood);
            // maybe a broken limb or two: stub blocks off to the side, at the top
            int ty = gy + h - 1;
            if (RNG.nextBoolean()) placeIfAir(level, new BlockPos(x + 1, ty, z), wood);
            if (RNG.nextBoolean()) placeIfAir(level, new BlockPos(x, ty, z - 1), wood);
        }
    }

    /** A stone cross floating a few blocks above the ground, with a soul lantern on top. */
    private static void floatingCross(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ(), gy = topY(level, cx, cz);
        // The shaft starts 3 to 5 above the ground cell, leaving that many empty cells under it.
        int baseY = gy + 3 + RNG.nextInt(3);
        BlockState stone = pick(Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS,
                Blocks.CHISELED_STONE_BRICKS, Blocks.COBBLESTONE);
        // shaft
        int vh = 4 + RNG.nextInt(2);
        for (int i = 0; i < vh; i++) placeIfAir(level, new BlockPos(cx, baseY + i, cz), stone);
        // arms — one block each way, two below the top of the shaft
        int armY = baseY + vh - 2;
        // The centre arm cell is already part of the shaft, so placeIfAir skips it and only the
        // two side arms are added.
        for (int dx = -1; dx <= 1; dx++)
            placeIfAir(level, new BlockPos(cx + dx, armY, cz), stone);
        // a soul lantern on top, like a memorial left burning
        placeIfAir(level, new BlockPos(cx, baseY + vh, cz), Blocks.SOUL_LANTERN.defaultBlockState());
    }

    /** Junk items for structure loot chests. */
    private static final Item[] LEAK_LOOT = {
            Items.BONE, Items.ROTTEN_FLESH,
            Items.PAPER, Items.STRING,
            Items.GUNPOWDER, Items.COAL,
            Items.FLINT, Items.SPIDER_EYE,
            Items.GLASS_BOTTLE, Items.BOWL,
            Items.GOLD_NUGGET, Items.IRON_NUGGET,
            Items.BOOK, Items.MAP,
            Items.CLOCK, Items.COMPASS
    };

    /** Place a chest seeded with a few stacks from {@link #LEAK_LOOT}, if structure loot is enabled
     *  and the chance roll passes. */
    private static void placeLootChest(ServerLevel level, BlockPos pos) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.structureLoot) return;
        // nextFloat is in [0, 1), so a chance of 1 or more always passes. A chance of 0 or less
        // passes only on an exact 0.0 draw.
        if (RNG.nextFloat() > cfg.structureLootChance) return;
        if (!level.isLoaded(pos) || !canStamp(level.getBlockState(pos))) return;
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        try {
            if (!(level.getBlockEntity(pos) instanceof Container c)) return;
            int size = c.getContainerSize();
            if (size <= 0) return;
            // Slots are drawn independently, so two drops can hit the same slot and the later one
            // replaces the earlier. Each stack holds 1 to 4 items.
            int drops = 1 + RNG.nextInt(3); // 1–3 stacks
            for (int i = 0; i < drops; i++) {
                int slot = RNG.nextInt(size);
                Item item = LEAK_LOOT[RNG.nextInt(LEAK_LOOT.length)];
                c.setItem(slot, new ItemStack(item, 1 + RNG.nextInt(4)));
            }
            c.setChanged();
        } catch (Throwable ignored) {}
    }

    /** Place a lore sign at {@code pos}: cobblestone under it if that spot is air, then an oak sign.
     *  Replaceable-only so it never overwrites terrain. */
    private static void loreSignAt(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos) || !canStamp(level.getBlockState(pos))) return;
        BlockPos below = pos.below();
        // Only plain air gets cobblestone, so the sign has a block beneath it. A replaceable plant
        // below is left as it is.
        if (level.isLoaded(below) && level.getBlockState(below).isAir())
            level.setBlockAndUpdate(below, Blocks.COBBLESTONE.defaultBlockState());
        level.setBlockAndUpdate(pos, Blocks.OAK_SIGN.defaultBlockState());
        // The text is written after setBlockAndUpdate because it goes into the sign's block
        // entity, which the placement creates.
        SignLore.write(level, pos);
    }

    /** ALTAR — a stone platform with a lodestone on a chiselled plinth, soul lanterns at the corners,
     *  a possible loot chest, a possible ritual book chest, and a lore sign. */
    private static void altar(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        int gy = topY(level, cx, cz);
        // 5x5 border ring
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            if (Math.abs(dx) == 2 || Math.abs(dz) == 2)
                placeIfAir(level, new BlockPos(cx + dx, gy, cz + dz),
                        RNG.nextBoolean() ? Blocks.STONE_BRICKS.defaultBlockState()
                                          : Blocks.CRACKED_STONE_BRICKS.defaultBlockState());
        }
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            placeIfAir(level, new BlockPos(cx + dx, gy, cz + dz), Blocks.STONE_BRICKS.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 1, cz), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        placeIfAir(level, new BlockPos(cx, gy + 2, cz), Blocks.LODESTONE.defaultBlockState());
        // corner soul lanterns
        placeIfAir(level, new BlockPos(cx - 2, gy + 1, cz - 2), Blocks.SOUL_LANTERN.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 2, gy + 1, cz - 2), Blocks.SOUL_LANTERN.defaultBlockState());
        placeIfAir(level, new BlockPos(cx - 2, gy + 1, cz + 2), Blocks.SOUL_LANTERN.defaultBlockState());
        placeIfAir(level, new BlockPos(cx + 2, gy + 1, cz + 2), Blocks.SOUL_LANTERN.defaultBlockState());
        // The loot chest goes at cx + 1 and the book chest at cx - 1, both on the inner platform
        // beside the plinth, so the two never share a cell.
        placeLootChest(level, new BlockPos(cx + 1, gy + 1, cz));
        // A ritual book chest, present only sometimes
        if (RNG.nextDouble() < MemoryLeakConfig.get().ritualBookChance)
            placeRitualBookChest(level, new BlockPos(cx - 1, gy + 1, cz));
        // A standing lore sign
        loreSignAt(level, new BlockPos(cx, gy + 1, cz + 2));
    }

    /** GRAVEYARD — rows of cobblestone grave markers, occasional bones, a lore sign on each marker. */
    private static void graveyard(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        int rows = 2 + RNG.nextInt(2);
        int cols = 2 + RNG.nextInt(3);
        for (int r = 0; r < rows; r++) {
            for (int k = 0; k < cols; k++) {
                // There are 2 to 3 rows by 2 to 4 columns, with markers 2 blocks apart. The bone
                // at z + 1 falls in the gap between rows, so it never takes a marker cell.
                int x = cx + k * 2, z = cz + r * 2;
                int gy = topY(level, x, z);
                placeIfAir(level, new BlockPos(x, gy, z),
                        RNG.nextBoolean() ? Blocks.COBBLESTONE.defaultBlockState()
                                          : Blocks.MOSSY_COBBLESTONE.defaultBlockState());   // the marker stone
                if (RNG.nextInt(4) == 0)
                    placeIfAir(level, new BlockPos(x, gy, z + 1), Blocks.BONE_BLOCK.defaultBlockState());  // a bone by it
                loreSignAt(level, new BlockPos(x, gy + 1, z));
            }
        }
    }

    /** OBELISK — a tall stone-brick pillar with a chiselled block floating above it; no torch. */
    private static void obelisk(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        int gy = topY(level, cx, cz);
        // The pillar is 6 to 9 courses tall.
        int h = 6 + RNG.nextInt(4);
        for (int i = 0; i < h; i++) {
            // Every third course (i 2, 5, 8) is chiselled.
            BlockState s = (i % 3 == 2) ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : (RNG.nextBoolean() ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.CRACKED_STONE_BRICKS.defaultBlockState());
            placeIfAir(level, new BlockPos(cx, gy + i, cz), s);
        }
        // This leaves a gap of 1 or 2 empty cells above the pillar's top course.
        int floatY = gy + h + 1 + RNG.nextInt(2);
        placeIfAir(level, new BlockPos(cx, floatY, cz), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
    }

    /** CRATER — a diamond-shaped depression, deeper toward the middle, with a sculk/soul-sand floor
     *  and an obsidian block at its heart. */
    private static void crater(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        int gy = topY(level, cx, cz);
        int rad = 2 + RNG.nextInt(2);
        for (int dx = -rad; dx <= rad; dx++) for (int dz = -rad; dz <= rad; dz++) {
            int d = Math.abs(dx) + Math.abs(dz);           // manhattan distance from centre
            if (d > rad + 1) continue;                      // stay within a diamond
            // Example with rad 2: the centre (d 0) is dug 3 deep, d 1 two deep, and d 2 and d 3
            // one deep. The square's corners (d 4) were skipped above.
            int depth = Math.max(1, (rad + 1) - d);         // deeper toward the middle
            for (int dy = 0; dy < depth; dy++)
                level.setBlockAndUpdate(new BlockPos(cx + dx, gy - dy, cz + dz), Blocks.AIR.defaultBlockState());
            // floor: sculk, with some soul sand away from the centre
            BlockState floor = (d > 1 && RNG.nextInt(3) == 0) ? Blocks.SOUL_SAND.defaultBlockState()
                    : Blocks.SCULK.defaultBlockState();
            level.setBlockAndUpdate(new BlockPos(cx + dx, gy - depth, cz + dz), floor);
        }
        // This comes after the digging loop so the centre clearing cannot erase it. The centre
        // cell has depth rad + 1, so its floor is at gy - rad - 1 and this block rests on it. For
        // rad 2, the pit is cleared from gy down to gy - 2, the floor is at gy - 3 and the
        // obsidian sits at gy - 2.
        level.setBlockAndUpdate(new BlockPos(cx, gy - rad, cz), Blocks.OBSIDIAN.defaultBlockState());
    }

    /** CAGE — a stone floor with iron-bar walls and roof around a single soul lantern, one low gap
     *  in the bars. */
    private static void cage(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        int gy = topY(level, cx, cz);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            placeIfAir(level, new BlockPos(cx + dx, gy, cz + dz), Blocks.STONE_BRICKS.defaultBlockState());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            // This skips the centre, which is left for the lantern, and puts bars on the eight
            // surrounding cells, two high.
            if ((dx == 0 && dz == 0) || (Math.abs(dx) != 1 && Math.abs(dz) != 1)) continue;
            for (int y = 1; y <= 2; y++)
                // the "door" cell stays open
                if (!(dx == 0 && dz == -1 && y == 1))
                    placeIfAir(level, new BlockPos(cx + dx, gy + y, cz + dz), Blocks.IRON_BARS.defaultBlockState());
        }
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            placeIfAir(level, new BlockPos(cx + dx, gy + 3, cz + dz), Blocks.IRON_BARS.defaultBlockState());   // cap
        placeIfAir(level, new BlockPos(cx, gy + 1, cz), Blocks.SOUL_LANTERN.defaultBlockState());              // the held thing
        // The sign goes three cells from the centre, one beyond the bar wall at cz + 1.
        loreSignAt(level, new BlockPos(cx, gy + 1, cz + 3));                                                    // posted outside
    }

    /** BROKEN BRIDGE — a gapped stone-brick deck over a dug-out trench, with short support stubs. */
    private static void brokenBridge(ServerLevel level, BlockPos c) {
        double ang = RNG.nextDouble() * Math.PI * 2;
        double sx = -Math.sin(ang), sz = Math.cos(ang);
        int len = 8 + RNG.nextInt(6);
        // The whole deck uses the height at the starting cell, so the span stays level even where
        // the ground along it rises or falls.
        int by = topY(level, c.getX(), c.getZ());
        for (int i = 0; i < len; i++) {
            int x = (int) Math.floor(c.getX() + sx * i);
            int z = (int) Math.floor(c.getZ() + sz * i);
            // the void under the span, cleared unconditionally
            for (int dy = 1; dy <= 3; dy++)
                level.setBlockAndUpdate(new BlockPos(x, by - dy, z), Blocks.AIR.defaultBlockState());
            // deck: stone/cracked stone bricks with a missing block here and there
            BlockState deck = (RNG.nextInt(5) == 0) ? Blocks.AIR.defaultBlockState()
                    : (RNG.nextBoolean() ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.CRACKED_STONE_BRICKS.defaultBlockState());
            // A 1-in-5 roll writes air here and leaves a gap in the deck. The support stub below
            // is placed at by - 2, so by - 1 stays open under the deck.
            level.setBlockAndUpdate(new BlockPos(x, by, z), deck);
            // a support stub under every fourth deck block, not reaching the deck
            if (i % 4 == 0)
                placeIfAir(level, new BlockPos(x, by - 2, z), Blocks.STONE_BRICKS.defaultBlockState());
        }
    }

    /** DUMP — bone, iron bars, gravel and moss in one crowded heap. Nothing belongs together. */
    private static void dump(ServerLevel level, BlockPos c) {
        int cx = c.getX(), cz = c.getZ();
        BlockState[] junk = { Blocks.GRAVEL.defaultBlockState(), Blocks.BONE_BLOCK.defaultBlockState(),
                Blocks.SOUL_SAND.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.IRON_BARS.defaultBlockState(), Blocks.OAK_LOG.defaultBlockState(),
                Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Blocks.SCULK.defaultBlockState() };
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            int d = Math.abs(dx) + Math.abs(dz);
            if (d > 3) continue;                                      // rough heap footprint
            // Heights from the centre are 3 at d 0, 2 at d 1, and 1 at d 2 and d 3. The corners (d
            // 4) are skipped.
            int h = Math.max(1, 3 - d);                                // taller in the middle
            // The ground is read per cell, so the heap follows the terrain under each cell rather
            // than the centre's height.
            int gy = topY(level, cx + dx, cz + dz);
            for (int i = 0; i < h; i++)
                placeIfAir(level, new BlockPos(cx + dx, gy + i, cz + dz), junk[RNG.nextInt(junk.length)]);
            if (RNG.nextInt(3) == 0) // a cobweb over the heap
                placeIfAir(level, new BlockPos(cx + dx, gy + h, cz + dz), Blocks.COBWEB.defaultBlockState());
        }
        // and maybe a loot cache in the middle of it
        placeLootChest(level, new BlockPos(cx, topY(level, cx, cz), cz));
    }
}
