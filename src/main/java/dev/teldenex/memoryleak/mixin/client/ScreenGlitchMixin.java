/*
 * Draws extra overlays at the end of every screen's render-state extraction. The resource-pack and
 * menu overlays always run, while VisualEffectManager's overlay runs only while a world is loaded.
 */
package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.client.effect.MenuHorror;
import dev.teldenex.memoryleak.client.effect.VisualEffectManager;
import dev.teldenex.memoryleak.client.resource.ResourcePackGuard;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// overlays drawn on top of every screen; in-world effects only while a level is loaded
@Mixin(Screen.class)
public abstract class ScreenGlitchMixin {
    /**
     * Injecting at TAIL puts these layers after everything the screen itself drew; require = 0
     * keeps loading from failing if the method is absent.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"), require = 0)
    private void memoryleak$screenGlitch(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // These two run on menus too, such as the title screen, where no level exists.
        ResourcePackGuard.renderOverlay(graphics);
        MenuHorror.renderOverlay(graphics);
        if (Minecraft.getInstance().level == null) return;     // in-world FX only below
        VisualEffectManager.renderOverlay(graphics);
    }
}
