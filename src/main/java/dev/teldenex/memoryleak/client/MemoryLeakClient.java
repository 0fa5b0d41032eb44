/*
 * Client entry point. It registers entity renderers, the rot spore particle provider and the rot
 * surface renderer, then network receivers. Some receivers mirror server state into the static
 * integrity and difficulty fields, and others schedule effects on the client thread through
 * execute. Tick handlers read the mirrored integrity each client tick to drive sound and visual
 * modules, and they undo client-side effects whenever no world is loaded. The dev trigger receiver
 * maps numeric action codes from the server's command tree onto individual effects.
 */
package dev.teldenex.memoryleak.client;

import dev.teldenex.memoryleak.client.effect.AudioGlitch;
import dev.teldenex.memoryleak.client.effect.ClientSilence;
import dev.teldenex.memoryleak.client.effect.FakeCrashScreen;
import dev.teldenex.memoryleak.client.effect.GhostBrowser;
import dev.teldenex.memoryleak.client.effect.MemoryLeakPostProcessor;
import dev.teldenex.memoryleak.client.effect.MenuButtonDrift;
import dev.teldenex.memoryleak.client.effect.MenuHorror;
import dev.teldenex.memoryleak.client.effect.MetaHorrorClient;
import dev.teldenex.memoryleak.client.effect.PhantomSkin;
import dev.teldenex.memoryleak.client.effect.ScreenshotWatcher;
import dev.teldenex.memoryleak.client.effect.SecondHeadController;
import dev.teldenex.memoryleak.client.effect.VisualEffectManager;
import dev.teldenex.memoryleak.client.effect.VoidCrashScreen;
import dev.teldenex.memoryleak.client.effect.WorldWarp;
import dev.teldenex.memoryleak.client.particle.RotSporeParticle;
import dev.teldenex.memoryleak.client.render.DaemonRenderer;
import dev.teldenex.memoryleak.client.render.GhostRenderer;
import dev.teldenex.memoryleak.client.render.NullRenderer;
import dev.teldenex.memoryleak.client.render.RotSurfaceRenderer;
import dev.teldenex.memoryleak.client.resource.ResourcePackGuard;
import dev.teldenex.memoryleak.client.sound.MusicLock;
import dev.teldenex.memoryleak.client.sound.SoundDirector;
import dev.teldenex.memoryleak.client.sound.SoundTest;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.config.ModTranslations;
import dev.teldenex.memoryleak.network.DebugTriggerPayload;
import dev.teldenex.memoryleak.network.IllusionSoundPayload;
import dev.teldenex.memoryleak.network.IntegritySyncPayload;
import dev.teldenex.memoryleak.network.PhantomTabPayload;
import dev.teldenex.memoryleak.network.RotSurfacePayload;
import dev.teldenex.memoryleak.registry.ModEntities;
import dev.teldenex.memoryleak.registry.ModParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class MemoryLeakClient implements ClientModInitializer {

    /** Server truth mirrored from IntegritySyncPayload — read by VisualEffectManager. */
    public static volatile float integrity = 100f;

    /** Server's difficulty ordinal, mirrored alongside integrity. Defaults to 2 until
     *  the first sync lands. */
    public static volatile int difficultyOrdinal = 2;

    @Override
    public void onInitializeClient() {
        // Started once at init; case 12 below can later arm a single extra watch.
        ScreenshotWatcher.start();
        // Both toggles are taken from config once at start-up; debug action 15 can override them
        // at runtime without changing config.
        MemoryLeakPostProcessor.setEnabled(MemoryLeakConfig.get().postShaders);
        VisualEffectManager.setEnabled(MemoryLeakConfig.get().postEffects);
        EntityRendererRegistry.register(ModEntities.GHOST, GhostRenderer::new);
        EntityRendererRegistry.register(ModEntities.NULL, NullRenderer::new);
        EntityRendererRegistry.register(ModEntities.DAEMON, DaemonRenderer::new);
        ParticleProviderRegistry.getInstance()
                .register(ModParticles.ROT_SPORE, RotSporeParticle.Provider::new);
        RotSurfaceRenderer.register();

        // Server truth: integrity value + current difficulty.
        ClientPlayNetworking.registerGlobalReceiver(IntegritySyncPayload.TYPE, (payload, context) -> {
            // Written directly, without scheduling onto the client thread; the volatile fields are
            // what make the new values visible to the tick readers.
            integrity = payload.integrity();
            difficultyOrdinal = payload.difficultyOrdinal();
        });

        // A rot surface stage changed. Routed through the client thread; skipped without a level.
        ClientPlayNetworking.registerGlobalReceiver(
                RotSurfacePayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // A payload that arrives while no level is loaded is dropped, not queued. The
                    // tick handler's clear then leaves no stale stage behind.
                    if (context.client().level == null) return;
                    RotSurfaceRenderer.bindToLevel(context.client().level);
                    RotSurfaceRenderer.setStage(payload.packedPos(), payload.stage());
                }));

        // Phantom Tab — mark or unmark a phantom entry.
        ClientPlayNetworking.registerGlobalReceiver(
                PhantomTabPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        PhantomSkin.markPhantom(payload.name(), payload.add())));

        // Dev/test trigger -- force client effects from the server command tree.
        ClientPlayNetworking.registerGlobalReceiver(DebugTriggerPayload.TYPE, (payload, context) -> {
            Minecraft mc = context.client();
            mc.execute(() -> {
                // Codes not listed here, such as 19 or anything above 27, fall to default and do
                // nothing.
                switch (payload.action()) {
                    case 0 -> { // fake crash screen; arg < 0 picks a random type, otherwise clamped to 0..3
                        int type = payload.arg();
                        // For example, an arg of 7 is clamped to min(3, 7) = 3, and an arg of -1
                        // picks a random type.
                        if (type < 0) type = FakeCrashScreen.randomDeathErrorType();
                        else type = Math.max(0, Math.min(3, type));
                        mc.setScreen(new FakeCrashScreen(type, false));
                    }
                    case 1 -> ResourcePackGuard.forceReject(mc);
                    case 2 -> mc.setScreen(new VoidCrashScreen());
                    case 3 -> MetaHorrorClient.forceCorruptTitle(mc);
                    case 4 -> VisualEffectManager.forceBurst();
                    case 5 -> // Fake JVM crash — garbage-collector report
                        mc.setScreen(new FakeCrashScreen(
                                FakeCrashScreen.garbageCollectorReport(),
                                MemoryLeakConfig.get().realCrashRealExit));
                    case 6 -> { // Fake JVM crash — fixed types (arg: 1=heap-hold, otherwise garbage-collector)
                        // Only an arg of exactly 1 selects the heap-hold report; 0, 2 or any other
                        // value gives the garbage-collector report.
                        String[] rep = payload.arg() == 1
                                ? FakeCrashScreen.heapHoldReport()
                                : FakeCrashScreen.garbageCollectorReport();
                        mc.setScreen(new FakeCrashScreen(rep, false));
                    }
                    case 7 -> VisualEffectManager.triggerRelease();
                    case 8 -> // Fake JVM crash — concurrent ritual report
                        mc.setScreen(new FakeCrashScreen(
                                FakeCrashScreen.concurrentRitualReport(),
                                false));
                    case 9 -> // fire the AudioGlitch cut directly
                        AudioGlitch.forceCut(mc);
                    case 10 -> // open the ghost browser
                        GhostBrowser.open(mc);
                    case 11 -> // fake minimize
                        VisualEffectManager.triggerFakeMinimize();
                    case 12 -> // arm a one-shot screenshot watch
                        ScreenshotWatcher.armOnce();
                    case 13 -> // glitch storm; arg <= 0 falls back to 10
                        VisualEffectManager.triggerGlitchStorm(
                                payload.arg() <= 0 ? 10 : payload.arg());
                    case 14 -> // one-shot meta message; arg selects the message
                        VisualEffectManager.showMetaMessage(payload.arg());
                    case 15 -> { // toggle post-processing and visual effects
                        // arg: 0 = disable, non-0 = enable
                        boolean on = payload.arg() != 0;
                        MemoryLeakPostProcessor.setEnabled(on);
                        VisualEffectManager.setEnabled(on);
                    }
                    case 16 -> // guided sound test — start
                        SoundTest.start();
                    case 17 -> // guided sound test — stop
                        SoundTest.stop();
                    case 18 -> // guided sound test — play one entry (arg = entry id)
                        SoundTest.playOne(payload.arg());
                    case 20 -> // Deja Vu flash
                        VisualEffectManager.triggerDejaVu();
                    case 21 -> // sky glitch
                        VisualEffectManager.forceSkyGlitch();
                    case 22 -> // shadow sweep
                        VisualEffectManager.forceShadowSweep();
                    case 23 -> // light burst
                        VisualEffectManager.forceLightBurst();
                    case 24 -> // peripheral glimpse
                        VisualEffectManager.forcePeripheralGlimpse();
                    case 25 -> // critical overflow
                        VisualEffectManager.forceCriticalOverflow();
                    case 26 -> // client silence; arg <= 0 falls back to 300
                        ClientSilence.start(
                                payload.arg() > 0 ? payload.arg() : 300);
                    case 27 -> // second head; arg <= 0 falls back to 8
                        SecondHeadController.force(
                                payload.arg() > 0 ? payload.arg() : 8);
                    default -> { }
                }
            });
        });

        // Server-forced illusion sound — resolve the id and play it at the given offset
        // from the local player.
        ClientPlayNetworking.registerGlobalReceiver(IllusionSoundPayload.TYPE, (payload, context) -> {
            Minecraft mc = context.client();
            mc.execute(() -> {
                // Without a local player there is no position to offset from, so the sound is
                // skipped.
                if (mc.player == null) return;
                // An id with no registered sound event makes getValue return null, and the play
                // then ends silently.
                SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(payload.sound());
                if (event == null) return;
                // The offsets are relative to the player's position when the sound plays. For
                // example, dx = 3 places the sound three blocks along +x from wherever the player
                // stands.
                double x = mc.player.getX() + payload.dx();
                double y = mc.player.getY() + payload.dy();
                double z = mc.player.getZ() + payload.dz();
                mc.getSoundManager().play(new SimpleSoundInstance(
                        event, SoundSource.AMBIENT, payload.volume(),
                        payload.pitch(), mc.player.getRandom(), x, y, z));
            });
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // No world (menu / loading) → drop the rot mirror and the phantom names, undo client-side effects.
            if (client.level == null || client.player == null) {
                RotSurfaceRenderer.clear();
                PhantomSkin.clearPhantoms();
                WorldWarp.restore(client);
                AudioGlitch.restore(client);
                return;
            }
            // Re-bound each tick so the renderer follows the current level after a dimension
            // change or world switch.
            RotSurfaceRenderer.bindToLevel(client.level);
            SoundDirector.tick(client, integrity);
            ClientSilence.tick(client);
            VisualEffectManager.tick(client, integrity);
            MetaHorrorClient.tick(client, integrity);
            WorldWarp.tick(client, integrity);
            AudioGlitch.tick(client, integrity);
            GhostBrowser.tick(client, integrity);
        });

        // These handlers are registered separately, so they also run in menus with no world; each
        // handles a null level itself.
        ClientTickEvents.END_CLIENT_TICK.register(ResourcePackGuard::tick);
        ClientTickEvents.END_CLIENT_TICK.register(MenuHorror::tick);
        ClientTickEvents.END_CLIENT_TICK.register(MenuButtonDrift::tick);
        ClientTickEvents.END_CLIENT_TICK.register(MusicLock::tick);
        ClientTickEvents.END_CLIENT_TICK.register(SoundTest::tick);
        // Track the client's language for client-side translation.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Runs every tick. A null code keeps the last known language, and any exception is
            // swallowed so a failed lookup never breaks the tick.
            try {
                String code = client.getLanguageManager().getSelected();
                if (code != null) {
                    ModTranslations.clientLanguageCode = code;
                }
            } catch (Throwable ignored) {}
        });
    }
}
