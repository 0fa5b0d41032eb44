package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.client.effect.GhostDossierOverlay;
import dev.teldenex.memoryleak.client.effect.VisualEffectManager;
import dev.teldenex.memoryleak.client.resource.ResourcePackGuard;
import dev.teldenex.memoryleak.client.sound.SoundTest;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders VisualEffectManager overlay after all HUD elements.
 */
@Mixin(Gui.class)
public abstract class GuiOverlayMixin {

    /**
     * The calls run in this order every frame. Only the effect overlay is skipped while a Screen
     * is open; the guard, dossier and sound test label always draw.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"), require = 0)
    private void memoryleak$glitchOverlay(GuiGraphicsExtractor graphics,
                                           DeltaTracker delta,
                                           CallbackInfo ci) {
        // Only draw over the HUD layer when no other Screen is open (incl. F4 mode switcher),
        // so labels / glitch never stack visually on top of a menu.
        if (Minecraft.getInstance().screen == null) {
            VisualEffectManager.renderOverlay(graphics);
        }
        // Resource pack guard overlay
        ResourcePackGuard.renderOverlay(graphics);
        // Ghost Dossier overlay
        GhostDossierOverlay.render(graphics);
        // Audio test label
        SoundTest.renderLabel(graphics);
    }
}
