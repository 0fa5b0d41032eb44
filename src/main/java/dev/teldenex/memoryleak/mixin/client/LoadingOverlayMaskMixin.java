package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.client.effect.VisualEffectManager;
import dev.teldenex.memoryleak.client.resource.ResourcePackGuard;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the release effect or the ResourcePackGuard swap cover is active, draw an opaque
 * black fill over the whole {@code LoadingOverlay} so nothing of it shows through.
 * require = 0 → graceful no-op if a target is absent.
 */
@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayMaskMixin {

    /**
     * TAIL places the fill after everything the overlay drew, so nothing shows through.
     */
    @Inject(
            method = "extractRenderState",
            at = @At("TAIL"),
            require = 0)
    private void memoryleak$maskReleaseReload(GuiGraphicsExtractor graphics,
                                              int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!VisualEffectManager.releaseActive()
                && !ResourcePackGuard.swapCoverActive()) return;
        // One opaque fill over the whole GUI frame.
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        // A zero-sized GUI frame has nothing to cover.
        if (w <= 0 || h <= 0) return;
        // Alpha byte 0xFF makes the black fill fully opaque.
        graphics.fill(0, 0, w, h, 0xFF000000);
    }
}
