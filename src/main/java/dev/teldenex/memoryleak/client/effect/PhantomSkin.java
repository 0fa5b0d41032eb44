package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.MemoryLeak;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * The phantom's skin override: a fixed texture ({@code entity/null_hostile}) used for every player name
 * registered as a phantom, so every phantom looks identical.
 */
public final class PhantomSkin {
    private PhantomSkin() {}

    private static final Identifier SKIN = MemoryLeak.id("entity/null_hostile");
    /** Cached {@link PlayerSkin} for the phantom texture; built lazily on first use. */
    private static volatile PlayerSkin skin = null;

    /** Phantom player names. Concurrent, since it may be written and read from different threads. */
    private static final Set<String> PHANTOM_NAMES = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Adds or removes a phantom name; null or empty names are ignored. */
    public static void markPhantom(String name, boolean phantom) {
        if (name == null || name.isEmpty()) return;
        if (phantom) PHANTOM_NAMES.add(name);
        else PHANTOM_NAMES.remove(name);
    }

    /** Whether this name is registered as a phantom. */
    public static boolean isPhantom(String name) {
        return name != null && PHANTOM_NAMES.contains(name);
    }

    /** Drop all tracked names. */
    public static void clearPhantoms() {
        PHANTOM_NAMES.clear();
    }

    /**
     * The phantom skin, or {@code null} if it could not be built.
     *
     * <p><b>Never throws.</b> A failure is logged and {@code null} is returned; on success the skin is cached, so
     * later calls are a single volatile read.
     */
    public static PlayerSkin get() {
        PlayerSkin s = skin;
        if (s != null) return s;
        try {
            // Wide (classic) arm model, no cape or elytra texture.
            s = PlayerSkin.insecure(new ClientAsset.ResourceTexture(SKIN), null, null, PlayerModelType.WIDE);
            skin = s;
            return s;
        } catch (Throwable e) {
            // Never propagate: the caller keeps the regular skin.
            MemoryLeak.LOGGER.warn("[MemoryLeak] phantom skin unavailable (" + e + "); using default skin.");
            return null;
        }
    }
}
