package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * The ghost browser: below {@code ghostBrowserIntegrity} the world now and then
 * opens a dossier on the local player (name, block position, dimension), shown
 * in-game by {@link GhostDossierOverlay}.
 */
public final class GhostBrowser {

    private GhostBrowser() {
    }

    private static final Random RNG = new Random();

    /** How long the dossier stays up. */
    private static final int SECONDS = 12;

    /** One chance in this many client ticks while integrity is low enough (about once in ten minutes). */
    private static final int CHANCE = 12000;

    public static void open(Minecraft mc) {
        if (mc.player == null || mc.level == null) return;
        BlockPos pos = mc.player.blockPosition();
        GhostDossierOverlay.show(mc.getUser().getName(),
                pos.getX() + ", " + pos.getY() + ", " + pos.getZ(),
                mc.level.dimension().identifier().getPath(), SECONDS);
    }

    public static void tick(Minecraft mc, float integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.ghostBrowser || integrity > cfg.ghostBrowserIntegrity) return;
        if (GhostDossierOverlay.active() || RNG.nextInt(CHANCE) != 0) return;
        open(mc);
    }
}
