package dev.teldenex.memoryleak.rot;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Progressive rot: capped by integrity, advanced on a timer and by block breaking, plus self-healing, repair and collapse. */
public final class RotManager {

    /** Stages run 1..MAX_STAGE; MAX_STAGE is the culminating "collapsing" stage that replaces the block. */
    public static final int MAX_STAGE = 5;

    private static int healCooldown = 0;
    private static int refreshCooldown = 0;

    private RotManager() {
    }

    /** The maximum rot stage permitted at a given integrity (0 = pristine, MAX_STAGE = full collapse). */
    public static int maxStageForIntegrity(double integrity) {
        // Bounds are strict, so exactly 70 gives stage 1 and exactly 15 falls through to 4 or
        // collapse. For example, 60 gives 1, 40 gives 2 and 20 gives 3.
        if (integrity > 70.0) return 0;
        if (integrity > 50.0) return 1;
        if (integrity > 30.0) return 2;
        if (integrity > 15.0) return 3;
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Collapse is only reachable at 15 or below. A rotCollapseIntegrity above 15 still takes
        // effect only from 15 down. With collapse off, the cap stays at 4.
        if (cfg.rotCollapse && integrity <= cfg.rotCollapseIntegrity) return MAX_STAGE;
        return 4;
    }

    /** Hooks the player interactions needed to restore (repair) and feed the outward spread (on break). */
    public static void registerInteractions() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Only the main hand is handled, so one click is processed once. PASS leaves vanilla
            // interaction untouched.
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            // Rot state lives in the overworld's WorldIntegrityState, so other dimensions are
            // ignored.
            if (server != server.getServer().overworld()) return InteractionResult.PASS;
            return tryRestore(server, sp, hit);
        });
        // Breaking a block in the overworld clears its rot and feeds the outward spread.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (!(level instanceof ServerLevel server) || server != server.getServer().overworld()) return;
            WorldIntegrityState st = WorldIntegrityState.get(server);
            // The stage is read before the entry is removed, because it drives the spread below.
            int brokenStage = st.rotStages.getOrDefault(pos.asLong(), 0);
            st.rotStages.remove(pos.asLong());
            if (brokenStage > 0) st.setDirty();
            spreadOnBreak(server, st, pos, brokenStage);
        });
    }

    /**
     * When a block is broken, its neighbours may rot. Breaking a rotted block pushes neighbours toward its stage
     * (at least one neighbour is always hit if possible); breaking a sound block only rarely rots a neighbour.
     */
    private static void spreadOnBreak(ServerLevel level, WorldIntegrityState st, BlockPos origin, int brokenStage) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (cfg.difficulty.allMechanicsDisabled()) return;
        if (brokenStage > 0) {
            // Each neighbour rolls to be hit and is pushed to the broken stage or one below it. If no neighbour
            // was hit, the first one that can rot is pushed one stage below the broken stage.
            int spread = 0;
            for (Direction dir : Direction.values()) {
                // Worked chances: stage 1 gives 0.59, stage 2 gives 0.73 and stage 3 gives 0.87.
                // Breaking collapsed debris (stage 5) targets 5 or 4, so neighbours can collapse.
                float chance = 0.45f + 0.14f * brokenStage;     // reaches 1.0 from stage 4 -> every neighbour is hit
                if (level.getRandom().nextFloat() > chance) continue;
                // A stage 1 break would give target 0 on the false branch, so the target is
                // clamped to 1.
                int target = Math.max(1, brokenStage - (level.getRandom().nextBoolean() ? 0 : 1));
                if (rotToward(level, st, origin.relative(dir), target)) spread++;
            }
            if (spread == 0) {
                for (Direction dir : Direction.values()) {
                    // Stops at the first neighbour that actually changed, so the fallback rots at
                    // most one block.
                    if (rotToward(level, st, origin.relative(dir), Math.max(1, brokenStage - 1))) break;
                }
            }
            return;
        }
        // rotOne applies the integrity cap, so above 70 integrity a sound block's break never rots
        // anything.
        for (Direction dir : Direction.values()) {
            // Configured low chance for a sound block's neighbours to start rotting.
            if (level.getRandom().nextFloat() < cfg.neighbourRotChance) rotOne(level, st, origin.relative(dir));
        }
    }

    /** Pushes a specific block up to targetStage (may collapse if it overshoots), respecting bedrock. True if it changed. */
    private static boolean rotToward(ServerLevel level, WorldIntegrityState st, BlockPos pos, int targetStage) {
        // Unloaded positions are skipped rather than read.
        if (!level.isLoaded(pos)) return false;
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.liquid() || !state.isSolidRender()) return false;
        if (state.getBlock() == Blocks.BEDROCK) return false;
        int cur = st.rotStages.getOrDefault(pos.asLong(), 0);
        // Rot only ever rises here, and the integrity cap is not applied, so break spread can
        // exceed what the timer allows.
        int next = Math.min(MAX_STAGE, Math.max(cur, targetStage));
        if (next <= cur) return false;
        if (next >= MAX_STAGE) { collapseBlock(level, st, pos, state); return true; }
        st.rotStages.put(pos.asLong(), next);
        st.setDirty();
        playRotSound(level, pos, state);
        RotSync.syncStage(level, pos, next);
        return true;
    }

    /** Right-clicking a rotted block with matching material first repairs it, and at the final stage restores it. */
    private static InteractionResult tryRestore(ServerLevel level, ServerPlayer player, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        WorldIntegrityState st = WorldIntegrityState.get(level);
        Integer stage = st.rotStages.get(pos.asLong());
        if (stage == null || stage <= 0) return InteractionResult.PASS;

        ItemStack held = player.getMainHandItem();
        BlockState state = level.getBlockState(pos);
        if (stage >= MAX_STAGE) {
            BlockState original = st.collapsedOriginals.get(pos.asLong());
            // The repair material is matched against the remembered original, not the sand or
            // gravel now in place.
            if (original == null || !matchesRepairMaterial(original, held)) return InteractionResult.PASS;

            level.setBlockAndUpdate(pos, original);
            st.collapsedOriginals.remove(pos.asLong());
            // The restored block comes back one stage below collapse.
            st.rotStages.put(pos.asLong(), MAX_STAGE - 1);
            st.setDirty();
            // Creative players repair without using up the item.
            if (!player.getAbilities().instabuild) held.shrink(1);
            level.playSound(null, pos, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 0.6f, 1.0f);
            RotSync.syncStage(level, pos, MAX_STAGE - 1);
            return InteractionResult.SUCCESS;
        }

        if (!matchesRepairMaterial(state, held)) return InteractionResult.PASS;

        int next = stage - 1;
        // Reaching stage 0 drops the entry, and syncing 0 clears the client overlay.
        if (next <= 0) st.rotStages.remove(pos.asLong());
        else st.rotStages.put(pos.asLong(), next);
        st.setDirty();
        if (!player.getAbilities().instabuild) held.shrink(1);
        level.playSound(null, pos, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 0.6f, 1.1f);
        RotSync.syncStage(level, pos, next);
        return InteractionResult.SUCCESS;
    }

    /** Turns a rotted block into loose sand/gravel debris and remembers the original. */
    private static void collapseBlock(ServerLevel level, WorldIntegrityState st, BlockPos pos, BlockState original) {
        if (original.getBlock() == Blocks.BEDROCK) return;
        // Sand and gravel never collapse, so their stage stays at 4.
        if (original.is(Blocks.SAND) || original.is(Blocks.GRAVEL)) return;

        BlockState debris;
        String blockName = original.getBlock().toString().toLowerCase();
        // Any name containing one of these fragments becomes gravel; every other block becomes
        // sand.
        boolean hard = blockName.contains("stone") || blockName.contains("cobble") || blockName.contains("deepslate")
                || blockName.contains("ore") || blockName.contains("brick") || blockName.contains("andesite")
                || blockName.contains("granite") || blockName.contains("diorite")
                || blockName.contains("tuff") || blockName.contains("basalt") || blockName.contains("blackstone")
                || blockName.contains("concrete");
        debris = (hard ? Blocks.GRAVEL : Blocks.SAND).defaultBlockState();

        // The original and the stage are recorded before the debris is placed, so the restore path
        // can find the original. The sounds use the original block's name.
        st.collapsedOriginals.put(pos.asLong(), original);
        st.rotStages.put(pos.asLong(), MAX_STAGE);
        st.setDirty();
        RotSync.syncStage(level, pos, MAX_STAGE);
        playRotSound(level, pos, original);
        level.playSound(null, pos, ModSounds.ROT_STONE, SoundSource.BLOCKS, 0.8f, 0.6f);
        level.setBlockAndUpdate(pos, debris);
    }

    /** Which item can repair/restore the given block (and is consumed on use). */
    private static boolean matchesRepairMaterial(BlockState state, ItemStack held) {
        if (held.isEmpty()) return false;
        String block = state.getBlock().toString().toLowerCase();
        // Checks run in order and the first match wins. Any block not matched above is repaired
        // with cobblestone.
        if (block.contains("glass")) return held.is(Items.GLASS_PANE);
        if (block.contains("plank") || block.contains("log") || block.contains("wood"))
            return held.getItem().toString().toLowerCase().contains("plank");
        if (block.contains("iron")) return held.is(Items.IRON_INGOT);
        if (block.contains("gold")) return held.is(Items.GOLD_INGOT);
        if (block.contains("copper")) return held.is(Items.COPPER_INGOT);
        return held.is(Items.COBBLESTONE);
    }

    /** Advances rot once the configured interval has passed, heals lit early rot and refreshes overlays. */
    public static void tick(MinecraftServer server) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (cfg.difficulty.allMechanicsDisabled()) return;
        ServerLevel overworld = server.overworld();
        WorldIntegrityState st = WorldIntegrityState.get(overworld);

        // Systematic spread: fires once the configured interval has passed, scaled by difficulty.
        double interval = cfg.rotIntervalMinutes / Math.max(0.01, cfg.difficulty.rotSpeedMultiplier);
        if (st.pollRotDue(interval)) rotRandomNearPlayers(overworld, st);

        // Self-healing: early rot at or beside full block light heals back a stage (every 600 ticks).
        if (--healCooldown <= 0) {
            healCooldown = 600;
            selfHeal(overworld, st);
        }
        // Re-send nearby rot stages so client overlays stay in sync (every 60 ticks).
        if (--refreshCooldown <= 0) {
            refreshCooldown = 60;
            refreshOverlays(server, st);
        }
    }

    /**
     * Rots a few random blocks around each online player, capped by current integrity.
     */
    private static void rotRandomNearPlayers(ServerLevel level, WorldIntegrityState st) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        int maxStage = maxStageForIntegrity(st.getIntegrity());
        // Above 70 integrity no timed rot happens at all.
        if (maxStage <= 0) return;
        int perCycle = Math.max(1, cfg.rotPerCycle);
        // The horizontal radius is clamped to 4..24, while the vertical offset is always -8..8.
        int r = Math.max(4, Math.min(cfg.rotRadius, 24));
        for (ServerPlayer player : level.players()) {
            BlockPos base = player.blockPosition();
            int rotted = 0;
            // Attempts are capped at six times perCycle (3 per cycle gives 18 tries), so in sparse
            // terrain fewer blocks may rot.
            for (int attempt = 0; attempt < perCycle * 6 && rotted < perCycle; attempt++) {
                BlockPos target = base.offset(
                        level.getRandom().nextInt(r * 2 + 1) - r,
                        level.getRandom().nextInt(17) - 8,
                        level.getRandom().nextInt(r * 2 + 1) - r);
                if (!level.isLoaded(target)) continue;
                BlockState state = level.getBlockState(target);
                if (state.isAir() || state.liquid() || !state.isSolidRender()) continue;
                // Blocks already at the cap are skipped here so they do not count toward rotted.
                if (st.rotStages.getOrDefault(target.asLong(), 0) >= maxStage) continue;
                rotOne(level, st, target);
                rotted++;
            }
        }
    }

    /** Advances a single block one rot stage (collapsing into sand/gravel at the final stage). */
    public static void rotOne(ServerLevel level, WorldIntegrityState st, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.liquid() || !state.isSolidRender()) return;
        int maxStage = maxStageForIntegrity(st.getIntegrity());
        if (maxStage <= 0) return;
        int current = st.rotStages.getOrDefault(pos.asLong(), 0);
        if (current >= maxStage) return;
        int next = current + 1;
        if (next >= MAX_STAGE) {
            collapseBlock(level, st, pos, state);
            return;
        }
        st.rotStages.put(pos.asLong(), next);
        st.setDirty();
        playRotSound(level, pos, state);
        RotSync.syncStage(level, pos, next);
    }

    /** Early rot on a loaded block at full block light (its own or a neighbour's cell) heals back one stage. */
    private static void selfHeal(ServerLevel level, WorldIntegrityState st) {
        // Keys are copied because the loop removes and replaces entries.
        List<Long> keys = new ArrayList<>(st.rotStages.keySet());
        for (long key : keys) {
            BlockPos pos = BlockPos.of(key);
            if (!level.isLoaded(pos)) continue;
            int stage = st.rotStages.getOrDefault(key, 0);
            if (stage <= 0 || stage > 2) continue;                       // only stages 1 and 2 heal on their own
            int light = level.getBrightness(LightLayer.BLOCK, pos);   // an opaque block's own cell reads 0
            // Only block light counts, and it must reach 15 in the block's cell or a face
            // neighbour.
            for (Direction dir : Direction.values()) light = Math.max(light, level.getBrightness(LightLayer.BLOCK, pos.relative(dir)));
            if (light < 15) continue;
            int next = stage - 1;
            if (next <= 0) st.rotStages.remove(key);
            else st.rotStages.put(key, next);
            st.setDirty();
            // Syncing 0 after a full heal clears the overlay.
            RotSync.syncStage(level, pos, next);
        }
    }

    private static void playRotSound(ServerLevel level, BlockPos pos, BlockState state) {
        String blockName = state.getBlock().toString().toLowerCase();
        SoundEvent sound = ModSounds.ROT_STONE;
        if (blockName.contains("glass")) sound = ModSounds.ROT_GLASS;
        else if (blockName.contains("plank") || blockName.contains("log") || blockName.contains("wood")) sound = ModSounds.ROT_WOOD;
        else if (blockName.contains("iron") || blockName.contains("gold") || blockName.contains("copper") || blockName.contains("metal")) sound = ModSounds.ROT_METAL;
        // Pitch varies between 0.9 and 1.1.
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 0.7f, 0.9f + level.getRandom().nextFloat() * 0.2f);
    }

    /** Re-sends rot stages to an online player near each rotted block so overlays stay in sync. */
    private static void refreshOverlays(MinecraftServer server, WorldIntegrityState st) {
        if (st.rotStages.isEmpty()) return;
        ServerLevel level = server.overworld();
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return;
        // At most 2048 packets go out per pass. Entries later in the map's iteration order wait
        // for a later pass.
        int budget = 2048;
        for (Map.Entry<Long, Integer> entry : st.rotStages.entrySet()) {
            if (budget <= 0) break;
            BlockPos pos = BlockPos.of(entry.getKey());
            if (!level.isLoaded(pos)) continue;
            for (ServerPlayer p : players) {
                double dx = pos.getX() - p.getX(), dy = pos.getY() - p.getY(), dz = pos.getZ() - p.getZ();
                if (dx * dx + dy * dy + dz * dz < RotSync.VIEW_DISTANCE_SQR) {
                    RotSync.sendStageTo(p, pos, entry.getValue());
                    budget--;                                            // the budget counts sends, not visits
                    break;
                }
            }
        }
    }

    /** Sends every in-range rot overlay to a single player in the overworld. */
    public static void sendOverlaysTo(ServerPlayer player) {
        // Overlays exist only for the overworld, so players elsewhere get nothing.
        if (!(player.level() instanceof ServerLevel level) || level != level.getServer().overworld()) return;
        WorldIntegrityState st = WorldIntegrityState.get(level);
        for (Map.Entry<Long, Integer> entry : st.rotStages.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            if (!level.isLoaded(pos)) continue;
            double dx = pos.getX() - player.getX(), dy = pos.getY() - player.getY(), dz = pos.getZ() - player.getZ();
            if (dx * dx + dy * dy + dz * dz < RotSync.VIEW_DISTANCE_SQR) RotSync.sendStageTo(player, pos, entry.getValue());
        }
    }
}
