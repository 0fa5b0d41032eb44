package dev.teldenex.memoryleak.mixin.client;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Monochrome grade for the whole 3D framebuffer. HEAD copies the monochrome amount into the
 * desaturation value. TAIL runs the GPU post-shader. Both use require = 0 so a missing target
 * is a silent no-op.
 */
@org.spongepowered.asm.mixin.Mixin(net.minecraft.client.renderer.GameRenderer.class)
public abstract class GameRendererColorMixin {

    @org.spongepowered.asm.mixin.injection.Inject(
            method = "render",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
            require = 0)
    private void memoryleak$readColorGrade(CallbackInfo ci) {
        float amount = dev.teldenex.memoryleak.client.effect.VisualEffectManager.monochromeAmount;
        if (amount > 0f) {
            dev.teldenex.memoryleak.client.effect.VisualEffectManager.desaturation = amount;
        } else {
            dev.teldenex.memoryleak.client.effect.VisualEffectManager.desaturation = 0f;
        }
    }

    @org.spongepowered.asm.mixin.injection.Inject(
            method = "render",
            at = @org.spongepowered.asm.mixin.injection.At("TAIL"),
            require = 0)
    private void memoryleak$runPostShader(CallbackInfo ci) {
        // Only while a world is loaded, so the world-only desaturation can't tint or dim
        // the menu.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null || mc.level == null) return;
        try {
            dev.teldenex.memoryleak.client.effect.MemoryLeakPostProcessor.process(mc);
        } catch (Throwable ignored) {}
    }
}
