package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.client.effect.MemoryLeakPostProcessor;
import dev.teldenex.memoryleak.client.effect.VisualEffectManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Monochrome grade for the whole 3D framebuffer. HEAD copies the monochrome amount into the
 * desaturation value. TAIL runs the GPU post-shader. Both use require = 0 so a missing target
 * is a silent no-op.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererColorMixin {

    @Inject(
            method = "render",
            at = @At("HEAD"),
            require = 0)
    private void memoryleak$readColorGrade(CallbackInfo ci) {
        // Zero or negative amounts reset desaturation to 0, so a previous frame's grade never
        // lingers; positive amounts pass through unchanged.
        float amount = VisualEffectManager.monochromeAmount;
        if (amount > 0f) {
            VisualEffectManager.desaturation = amount;
        } else {
            VisualEffectManager.desaturation = 0f;
        }
    }

    @Inject(
            method = "render",
            at = @At("TAIL"),
            require = 0)
    private void memoryleak$runPostShader(CallbackInfo ci) {
        // Only while a world is loaded, so the world-only desaturation can't tint or dim
        // the menu.
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return;
        // Any post-processing failure is swallowed so the frame still completes.
        try {
            MemoryLeakPostProcessor.process(mc);
        } catch (Throwable ignored) {}
    }
}
