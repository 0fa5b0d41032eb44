/*
 * Rewrites the colour argument of renderSkyDisc before that method uses it, based on two strengths
 * that VisualEffectManager publishes. The colour is first blended toward a fixed violet, then
 * pushed away from its own luma to raise saturation. Alpha is kept as it was.
 */
package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.client.effect.VisualEffectManager;

import net.minecraft.client.renderer.SkyRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

// tints the sky disc colour towards violet and boosts its saturation
@Mixin(SkyRenderer.class)
public abstract class SkyColorMixin {
    /**
     * ModifyVariable at HEAD with argsOnly replaces the incoming int parameter; require = 0 keeps
     * loading from failing if the target is missing.
     */
    @ModifyVariable(method = "renderSkyDisc", at = @At("HEAD"), argsOnly = true, require = 0)
    private int memoryleak$violetSky(int skyColor) {
        float tint = VisualEffectManager.skyTintStrength;
        float sat = VisualEffectManager.skySaturateStrength;
        // When both strengths are at or below 0.001, the original colour is returned unchanged.
        if (tint <= 0.001F && sat <= 0.001F) return skyColor;
        int alpha = skyColor & 0xFF000000;
        float r = (skyColor >> 16) & 0xFF;
        float g = (skyColor >> 8) & 0xFF;
        float b = skyColor & 0xFF;
        // целевой фиолетовый (#6A0DAD)
        if (tint > 0.001F) {
            // Example: tint 0.5 gives f = 0.46, so a red of 200 becomes 200 + (106 - 200) * 0.46 ≈
            // 156.8; any tint of 1 or more caps at 0.92.
            float f = Math.min(0.92F, tint * 0.92F);   // blend capped at 92%
            r = r + (0x6A - r) * f;
            g = g + (0x0D - g) * f;
            b = b + (0xAD - b) * f;
        }
        // усиление насыщенности: каждый канал отталкивается от своей яркости (luminance)
        if (sat > 0.001F) {
            // Luma uses the 0.299/0.587/0.114 weights; sat 1 gives k = 1.7, so each channel ends
            // 70% further from the luma.
            float luma = 0.299F * r + 0.587F * g + 0.114F * b;
            float k = 1.0F + sat * 0.7F;
            r = luma + (r - luma) * k;
            g = luma + (g - luma) * k;
            b = luma + (b - luma) * k;
        }
        // Channels can leave 0..255 after saturation, so each is clamped before packing back
        // beside the untouched alpha byte.
        return alpha | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float v) {
        // Values in range are truncated toward zero, so 156.8 becomes 156.
        return v < 0.0F ? 0 : (v > 255.0F ? 255 : (int) v);
    }
}
