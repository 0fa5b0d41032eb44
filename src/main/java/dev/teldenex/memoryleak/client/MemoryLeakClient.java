package dev.teldenex.memoryleak.client;

import dev.teldenex.memoryleak.client.effect.AudioGlitch;
import dev.teldenex.memoryleak.client.effect.MetaHorrorClient;
import dev.teldenex.memoryleak.client.effect.PhantomSkin;
import dev.teldenex.memoryleak.client.effect.VisualEffectManager;
import dev.teldenex.memoryleak.client.effect.WorldWarp;
import dev.teldenex.memoryleak.client.particle.RotSporeParticle;
import dev.teldenex.memoryleak.client.render.DaemonRenderer;
import dev.teldenex.memoryleak.client.render.GhostRenderer;
import dev.teldenex.memoryleak.client.render.NullRenderer;
import dev.teldenex.memoryleak.client.render.RotSurfaceRenderer;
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

public class MemoryLeakClient implements ClientModInitializer {

    /** Server truth mirrored from IntegritySyncPayload — read by VisualEffectManager. */
    public static volatile float integrity = 100f;

    /** Server's difficulty ordinal, mirrored alongside integrity. Defaults to 2 until
     *  the first sync lands. */
    public static volatile int difficultyOrdinal = 2;

    @Override
    public void onInitializeClient() {
        dev.teldenex.memoryleak.client.effect.ScreenshotWatcher.start();
        dev.teldenex.memoryleak.client.effect.MemoryLeakPostProcessor.setEnabled(
                dev.teldenex.memoryleak.config.MemoryLeakConfig.get().postShaders);
        VisualEffectManager.setEnabled(dev.teldenex.memoryleak.config.MemoryLeakConfig.get().postEffects);
        EntityRendererRegistry.register(ModEntities.GHOST, GhostRenderer::new);
        EntityRendererRegistry.register(ModEntities.NULL, NullRenderer::new);
        EntityRendererRegistry.register(ModEntities.DAEMON, DaemonRenderer::new);
        ParticleProviderRegistry.getInstance()
                .register(ModParticles.ROT_SPORE, RotSporeParticle.Provider::new);
        RotSurfaceRenderer.register();

        // Server truth: integrity value + current difficulty.
        ClientPlayNetworking.registerGlobalReceiver(IntegritySyncPayload.TYPE, (payload, context) -> {
            integrity = payload.integrity();
            difficultyOrdinal = payload.difficultyOrdinal();
        });

        // A rot surface stage changed. Routed through the client thread; skipped without a level.
        ClientPlayNetworking.registerGlobalReceiver(
                RotSurfacePayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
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
            net.minecraft.client.Minecraft mc = context.client();
            mc.execute(() -> {
                switch (payload.action()) {
                    case 0 -> { // fake crash screen; arg < 0 picks a random type, otherwise clamped to 0..3
                        int type = payload.arg();
                        if (type < 0) type = dev.teldenex.memoryleak.client.effect.FakeCrashScreen.randomDeathErrorType();
                        else type = Math.max(0, Math.min(3, type));
                        mc.setScreen(new dev.teldenex.memoryleak.client.effect.FakeCrashScreen(type, false));
                    }
                    case 1 -> dev.teldenex.memoryleak.client.resource.ResourcePackGuard.forceReject(mc);
                    case 2 -> mc.setScreen(new dev.teldenex.memoryleak.client.effect.VoidCrashScreen());
                    case 3 -> dev.teldenex.memoryleak.client.effect.MetaHorrorClient.forceCorruptTitle(mc);
                    case 4 -> dev.teldenex.memoryleak.client.effect.VisualEffectManager.forceBurst();
                    case 5 -> // Fake JVM crash — garbage-collector report
                        mc.setScreen(new dev.teldenex.memoryleak.client.effect.FakeCrashScreen(
                                dev.teldenex.memoryleak.client.effect.FakeCrashScreen
                                        .garbageCollectorReport(),
                                dev.teldenex.memoryleak.config.MemoryLeakConfig.get().realCrashRealExit));
                    case 6 -> { // Fake JVM crash — fixed types (arg: 1=heap-hold, otherwise garbage-collector)
                        String[] rep = payload.arg() == 1
                                ? dev.teldenex.memoryleak.client.effect.FakeCrashScreen.heapHoldReport()
                                : dev.teldenex.memoryleak.client.effect.FakeCrashScreen
                                        .garbageCollectorReport();
                        mc.setScreen(new dev.teldenex.memoryleak.client.effect.FakeCrashScreen(rep, false));
                    }
                    case 7 -> dev.teldenex.memoryleak.client.effect.VisualEffectManager.triggerRelease();
                    case 8 -> // Fake JVM crash — concurrent ritual report
                        mc.setScreen(new dev.teldenex.memoryleak.client.effect.FakeCrashScreen(
                                dev.teldenex.memoryleak.client.effect.FakeCrashScreen
                                        .concurrentRitualReport(),
                                false));
                    case 9 -> // fire the AudioGlitch cut directly
                        dev.teldenex.memoryleak.client.effect.AudioGlitch.forceCut(mc);
                    case 10 -> // open the ghost browser
                        dev.teldenex.memoryleak.client.effect.GhostBrowser.open(mc);
                    case 11 -> // fake minimize
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.triggerFakeMinimize();
                    case 12 -> // arm a one-shot screenshot watch
                        dev.teldenex.memoryleak.client.effect.ScreenshotWatcher.armOnce();
                    case 13 -> // glitch storm; arg <= 0 falls back to 10
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.triggerGlitchStorm(
                                payload.arg() <= 0 ? 10 : payload.arg());
                    case 14 -> // one-shot meta message; arg selects the message
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.showMetaMessage(payload.arg());
                    case 15 -> { // toggle post-processing and visual effects
                        // arg: 0 = disable, non-0 = enable
                        boolean on = payload.arg() != 0;
                        dev.teldenex.memoryleak.client.effect.MemoryLeakPostProcessor.setEnabled(on);
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.setEnabled(on);
                    }
                    case 16 -> // guided sound test — start
                        dev.teldenex.memoryleak.client.sound.SoundTest.start();
                    case 17 -> // guided sound test — stop
                        dev.teldenex.memoryleak.client.sound.SoundTest.stop();
                    case 18 -> // guided sound test — play one entry (arg = entry id)
                        dev.teldenex.memoryleak.client.sound.SoundTest.playOne(payload.arg());
                    case 20 -> // Deja Vu flash
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.triggerDejaVu();
                    case 21 -> // sky glitch
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.forceSkyGlitch();
                    case 22 -> // shadow sweep
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.forceShadowSweep();
                    case 23 -> // light burst
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.forceLightBurst();
                    case 24 -> // peripheral glimpse
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.forcePeripheralGlimpse();
                    case 25 -> // critical overflow
                        dev.teldenex.memoryleak.client.effect.VisualEffectManager.forceCriticalOverflow();
                    case 26 -> // client silence; arg <= 0 falls back to 300
                        dev.teldenex.memoryleak.client.effect.ClientSilence.start(
                                payload.arg() > 0 ? payload.arg() : 300);
                    case 27 -> // second head; arg <= 0 falls back to 8
                        dev.teldenex.memoryleak.client.effect.SecondHeadController.force(
                                payload.arg() > 0 ? payload.arg() : 8);
                    default -> { }
                }
            });
        });

        // Server-forced illusion sound — resolve the id and play it at the given offset
        // from the local player.
        ClientPlayNetworking.registerGlobalReceiver(IllusionSoundPayload.TYPE, (payload, context) -> {
            net.minecraft.client.Minecraft mc = context.client();
            mc.execute(() -> {
                if (mc.player == null) return;
                net.minecraft.sounds.SoundEvent event =
                        net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT
                                .getValue(payload.sound());
                if (event == null) return;
                double x = mc.player.getX() + payload.dx();
                double y = mc.player.getY() + payload.dy();
                double z = mc.player.getZ() + payload.dz();
                mc.getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
                        event, net.minecraft.sounds.SoundSource.AMBIENT, payload.volume(),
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
            RotSurfaceRenderer.bindToLevel(client.level);
            dev.teldenex.memoryleak.client.sound.SoundDirector.tick(client, integrity);
            dev.teldenex.memoryleak.client.effect.ClientSilence.tick(client);
            VisualEffectManager.tick(client, integrity);
            MetaHorrorClient.tick(client, integrity);
            WorldWarp.tick(client, integrity);
            AudioGlitch.tick(client, integrity);
            dev.teldenex.memoryleak.client.effect.GhostBrowser.tick(client, integrity);
        });

        ClientTickEvents.END_CLIENT_TICK.register(dev.teldenex.memoryleak.client.resource.ResourcePackGuard::tick);
        ClientTickEvents.END_CLIENT_TICK.register(dev.teldenex.memoryleak.client.effect.MenuHorror::tick);
        ClientTickEvents.END_CLIENT_TICK.register(dev.teldenex.memoryleak.client.effect.MenuButtonDrift::tick);
        ClientTickEvents.END_CLIENT_TICK.register(dev.teldenex.memoryleak.client.sound.MusicLock::tick);
        ClientTickEvents.END_CLIENT_TICK.register(dev.teldenex.memoryleak.client.sound.SoundTest::tick);
        // Track the client's language for client-side translation.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                String code = client.getLanguageManager().getSelected();
                if (code != null) {
                    dev.teldenex.memoryleak.config.ModTranslations.clientLanguageCode = code;
                }
            } catch (Throwable ignored) {}
        });
    }
}
