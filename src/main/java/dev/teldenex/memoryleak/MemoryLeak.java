/*
 * Bootstraps the server side of the mod. onInitialize loads config first, then registries, then
 * hooks, then Fabric event callbacks that do the recurring work. Each server tick runs a fixed
 * chain: governor, integrity, rot and distortion first, then one integrity value read once and
 * handed to every later module. Lifecycle callbacks pair world-copy handling around start and
 * stop, open sessions on start, and undo temporary world and player changes on stopping before the
 * save. When a fixed-world option is on, a start-up seed check compares the overworld's seed with
 * the stored canonical seed.
 */
package dev.teldenex.memoryleak;

import dev.teldenex.memoryleak.command.DevMode;
import dev.teldenex.memoryleak.command.MemoryLeakCommands;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.distortion.DistortionManager;
import dev.teldenex.memoryleak.meta.BlockWarp;
import dev.teldenex.memoryleak.meta.CanonicalSeed;
import dev.teldenex.memoryleak.meta.ChunkLeak;
import dev.teldenex.memoryleak.meta.CriticalOverflow;
import dev.teldenex.memoryleak.meta.CrossSaveLeak;
import dev.teldenex.memoryleak.meta.CursedAura;
import dev.teldenex.memoryleak.meta.DeepAmbience;
import dev.teldenex.memoryleak.meta.DejaVu;
import dev.teldenex.memoryleak.meta.EarlyOmens;
import dev.teldenex.memoryleak.meta.EventGovernor;
import dev.teldenex.memoryleak.meta.FearDirector;
import dev.teldenex.memoryleak.meta.FixedWorld;
import dev.teldenex.memoryleak.meta.HauntManager;
import dev.teldenex.memoryleak.meta.InventoryDrift;
import dev.teldenex.memoryleak.meta.Laboratory;
import dev.teldenex.memoryleak.meta.LightInvasion;
import dev.teldenex.memoryleak.meta.LivingStructures;
import dev.teldenex.memoryleak.meta.LoreRuin;
import dev.teldenex.memoryleak.meta.MobAggression;
import dev.teldenex.memoryleak.meta.MobEvents;
import dev.teldenex.memoryleak.meta.MobIllusions;
import dev.teldenex.memoryleak.meta.MobOmens;
import dev.teldenex.memoryleak.meta.MobRotManager;
import dev.teldenex.memoryleak.meta.NametagCorruption;
import dev.teldenex.memoryleak.meta.NullItemGlitch;
import dev.teldenex.memoryleak.meta.PhantomBlocks;
import dev.teldenex.memoryleak.meta.PhantomEcho;
import dev.teldenex.memoryleak.meta.PhantomPresence;
import dev.teldenex.memoryleak.meta.PhantomSteps;
import dev.teldenex.memoryleak.meta.PhantomTab;
import dev.teldenex.memoryleak.meta.Poltergeist;
import dev.teldenex.memoryleak.meta.PortalMisroute;
import dev.teldenex.memoryleak.meta.RareBuildBreach;
import dev.teldenex.memoryleak.meta.Sanctuary;
import dev.teldenex.memoryleak.meta.SelfOpeningDoors;
import dev.teldenex.memoryleak.meta.ServerMetaHorror;
import dev.teldenex.memoryleak.meta.ServerTemple;
import dev.teldenex.memoryleak.meta.Silence;
import dev.teldenex.memoryleak.meta.SleepHorror;
import dev.teldenex.memoryleak.meta.SpaceCorruption;
import dev.teldenex.memoryleak.meta.WorldCopy;
import dev.teldenex.memoryleak.registry.ModEntities;
import dev.teldenex.memoryleak.registry.ModItems;
import dev.teldenex.memoryleak.registry.ModNetworking;
import dev.teldenex.memoryleak.registry.ModParticles;
import dev.teldenex.memoryleak.registry.ModSounds;
import dev.teldenex.memoryleak.registry.ModStructures;
import dev.teldenex.memoryleak.ritual.RitualManager;
import dev.teldenex.memoryleak.rot.RotManager;
import dev.teldenex.memoryleak.rot.RotVisuals;
import dev.teldenex.memoryleak.world.IntegrityManager;

import java.lang.reflect.Method;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MemoryLeak implements ModInitializer {

    /**
     * Namespace for every identifier built by id(); it must match the mod's resource and registry
     * namespace.
     */
    public static final String MOD_ID = "memoryleak";

    public static final Logger LOGGER = LoggerFactory.getLogger("Memory Leak");

    /**
     * Prefixes a path with the mod namespace, so id("ghost") yields memoryleak:ghost.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /** Debug log line — printed only while a dev flag is active. Warnings/errors still use LOGGER directly. */
    public static void devLog(String msg) {
        // DevMode is checked on every call, so turning a dev flag on or off changes logging at
        // once with no restart.
        if (DevMode.anyActive()) LOGGER.info(msg);
    }

    @Override
    public void onInitialize() {
        LOGGER.info("[Memory Leak] Waking up... the world remembers.");

        // Load config first — everything below may read it.
        MemoryLeakConfig.load();

        // Registries first — other systems reference the sounds and particles.
        ModSounds.register();
        ModParticles.register();
        ModItems.register();
        ModEntities.register();   // server side; client renderers bind in MemoryLeakClient
        ModStructures.register();
        ModNetworking.registerClientbound();

        // Wire the distortion death hooks.
        DistortionManager.registerDeathHooks();
        RitualManager.register();
        RotManager.registerInteractions();

        // Dev / test commands
        MemoryLeakCommands.register();

        SpaceCorruption.register();

        // Meta-horror: record every chat line.
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) ->
                ServerMetaHorror.recordChat(sender, message.signedContent()));

        // Notify PhantomPresence of every respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
                PhantomPresence.onRespawn(newPlayer));

        // Put back an item the null glitch swapped out before the inventory is saved (leaving) or dropped (dying).
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> NullItemGlitch.restore(handler.player));
        // Returning true never cancels a death. The hook only supplies timing, restoring the
        // swapped item before drops are made, and non-player entities pass straight through.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) NullItemGlitch.restore(player);
            return true;
        });

        // Integrity + rot: tick at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The governor ticks before integrity is updated, so anything it resets or counts per
            // tick is in place before the modules below run.
            EventGovernor.tick();
            // Integrity first — everything after it reads the value.
            IntegrityManager.tick(server);
            RotManager.tick(server);
            RotVisuals.tick(server);
            DistortionManager.tick(server);

            // Read once, after the integrity, rot and distortion ticks. Each module below
            // therefore sees the same value within one tick, even if one of them changes
            // integrity.
            double integrity = IntegrityManager.getIntegrity(server);
            FearDirector.tick(server, integrity);
            ServerMetaHorror.tick(server, integrity);
            DejaVu.tick(server, integrity);
            MobAggression.tick(server, integrity);
            LightInvasion.tick(server, integrity);
            HauntManager.tick(server, integrity);
            MobRotManager.tick(server, integrity);
            MobIllusions.tick(server, integrity);
            InventoryDrift.tick(server, integrity);
            NametagCorruption.tick(server, integrity);
            PhantomTab.tick(server, integrity);
            PhantomBlocks.tick(server, integrity);
            PhantomSteps.tick(server, integrity);
            BlockWarp.tick(server, integrity);
            Silence.tick(server, integrity);
            EarlyOmens.tick(server, integrity);
            DeepAmbience.tick(server, integrity);
            CursedAura.tick(server, integrity);
            PhantomEcho.tick(server, integrity);
            MobOmens.tick(server, integrity);
            MobEvents.tick(server, integrity);
            Poltergeist.tick(server, integrity);
            PhantomPresence.tick(server, integrity);
            NullItemGlitch.tick(server, integrity);
            SpaceCorruption.tick(server, integrity);
            CrossSaveLeak.tick(server, integrity);
            FixedWorld.tick(server, integrity);
            ServerTemple.tick(server, integrity);
            SelfOpeningDoors.tick(server, integrity);
            LivingStructures.tick(server, integrity);
            CriticalOverflow.tick(server, integrity);
            ChunkLeak.tick(server, integrity);
            SleepHorror.tick(server, integrity);
            PortalMisroute.tick(server, integrity);
            LoreRuin.tick(server, integrity);
            Laboratory.tick(server, integrity);
            Sanctuary.tick(server, integrity);
        });

        // World copy handling at server STARTING (before the world loads).
        ServerLifecycleEvents.SERVER_STARTING.register(
                server -> WorldCopy.onServerStarting(server));
        // Fabric calls SERVER_STARTED listeners in registration order, so these session starts run
        // before the seed check registered further down.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            EventGovernor.onSessionStart();
            FearDirector.onSessionStart();
            ChunkLeak.onSessionStart();
            EarlyOmens.onSessionStart();
        });

        // Restore every temporary change as the world closes, before it is saved.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Restores run here, while the world is still loaded and before it is saved, so
            // temporary changes never reach disk. Keep any order-dependent pair, such as ChunkLeak
            // then BlockWarp, in its current order.
            NametagCorruption.restoreAll(server);
            MobOmens.restoreAll();
            MobEvents.restoreAll();
            NullItemGlitch.restoreAll();
            PhantomTab.restoreAll(server);
            PhantomBlocks.restoreAll();
            LivingStructures.restoreAll(server);
            Poltergeist.restoreAll();
            ChunkLeak.restoreAll(server);
            BlockWarp.restoreAll();   // after ChunkLeak: a warped block inside the carved chunk is back by then
            RotVisuals.restoreAll(server);
            RareBuildBreach.restoreAll(server);
        });
        // Counterpart to the SERVER_STARTING hook; it runs only after the server has fully stopped
        // and saved.
        ServerLifecycleEvents.SERVER_STOPPED.register(
                server -> WorldCopy.onServerStopped(server));

        // seed-diag (only when a fixed-world option is on): reads every zero-arg long getter
        // on the overworld whose name contains "seed" and compares the value with the
        // canonical seed.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Returns early unless one of the three fixed-world flags is set, so ordinary worlds
            // skip the reflection scan.
            MemoryLeakConfig cfg = MemoryLeakConfig.get();
            if (!cfg.fixedWorldSeedLock && !cfg.fixedWorld && !cfg.fixedWorldCopy) return;
            try {
                Object level = server.overworld();
                // Long.MIN_VALUE is the value left when no matching getter exists or every
                // matching getter throws; that value is then passed to the capture and the
                // comparison below.
                long found = Long.MIN_VALUE;
                // getMethods lists public methods, inherited ones included, in no guaranteed
                // order. Each match overwrites found, so when several getters qualify, the last
                // one scanned wins.
                for (Method m : level.getClass().getMethods()) {
                    if (m.getParameterCount() != 0 || m.getReturnType() != long.class) continue;
                    if (!m.getName().toLowerCase().contains("seed")) continue;
                    try {
                        // Failures are swallowed per method, so one throwing getter does not stop
                        // the scan of the rest.
                        Object v = m.invoke(level);
                        if (v instanceof Long l) {
                            found = l;
                            devLog("[MemoryLeak] seed-diag: " + level.getClass().getSimpleName()
                                    + "." + m.getName() + "() = " + l);
                        }
                    } catch (Throwable ignored) {}
                }
                // Capture stores the seed only when none is stored yet. On the first run the
                // stored value equals found and the OK branch logs; later runs compare against the
                // stored value.
                CanonicalSeed.captureIfAbsent(found);
                Long canon = CanonicalSeed.get();
                // Three outcomes. A match logs only in dev mode, a mismatch always warns, and a
                // missing canonical seed logs only in dev mode.
                if (canon != null && found == canon.longValue()) {
                    devLog("[MemoryLeak] seed-diag: OK -- world IS the canonical copy (own seed "
                            + canon + ")");
                } else if (canon != null) {
                    LOGGER.warn("[MemoryLeak] seed-diag: MISMATCH -- copy seed did NOT take. "
                            + "Canonical " + canon + ", world uses " + found
                            + ". Send this line to the dev to pin the exact seed accessor.");
                } else {
                    devLog("[MemoryLeak] seed-diag: no canonical seed yet -- this world keeps its "
                            + "own seed " + found);
                }
            } catch (Throwable t) {
                // Any failure, including the overworld lookup, is logged as a warning and
                // swallowed, so server start continues.
                LOGGER.warn("[MemoryLeak] seed-diag: failed: " + t);
            }
        });

        // A joining player receives the current integrity and rot overlays at once; otherwise the
        // client keeps its defaults (integrity 100) until the next sync.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.player;
            IntegrityManager.syncTo(player);
            RotManager.sendOverlaysTo(player);
        });

        LOGGER.info("[Memory Leak] Initialized.");
    }
}
