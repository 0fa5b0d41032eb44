package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.client.effect.VisualEffectManager;
import dev.teldenex.memoryleak.client.resource.ResourcePackGuard;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The classic F3+F4 game-mode switcher is a separate Screen (GameModeSwitcherScreen) that
 * is pushed directly — it is NOT a Gui layer, so {@link GuiOverlayMixin} (Gui.extractRenderState)
 * doesn't draw the effect overlay while it is open. Draw the resource pack guard overlay and
 * the effect overlay on TAIL so full glitches render over the menu too. */
@Mixin(GameModeSwitcherScreen.class)
public abstract class GameModeSwitcherGlitchMixin {
    /**
     * TAIL runs after the switcher has drawn itself, so both overlays sit on top of it.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"), require = 0)
    private void memoryleak$gameModeSwitcherGlitch(GuiGraphicsExtractor graphics,
            int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The resource pack guard overlay draws even with no world loaded; only the effect overlay
        // needs one.
        ResourcePackGuard.renderOverlay(graphics);
        // Effect overlay only over an active world.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        VisualEffectManager.renderOverlay(graphics);
    }
}
