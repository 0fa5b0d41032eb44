/*
 * Adds a random camera roll and pitch at the start of view bobbing while VisualEffectManager
 * reports a screen shake. Strength comes from screenShakeAmount, and the offsets are drawn fresh
 * each call, so the view jitters frame to frame.
 */
package dev.teldenex.memoryleak.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.teldenex.memoryleak.client.effect.VisualEffectManager;

import java.util.Random;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tremor — a quick camera shake: random roll and pitch scaled by the current
 * screen-shake amount.
 */
@Mixin(GameRenderer.class)
public abstract class CameraShakeMixin {

    private static final Random memoryleak$rng = new Random();

    @Inject(method = "bobView", at = @At("HEAD"), require = 0)
    private void memoryleak$shake(CameraRenderState state, PoseStack poseStack, CallbackInfo ci) {
        float s = VisualEffectManager.screenShakeAmount;
        // Near-zero shake, or effects disabled, leaves the pose stack untouched.
        if (s <= 0.001f || !VisualEffectManager.isEnabled()) return;
        // Example: s = 0.5 gives mag 0.9, so roll falls in [-0.9, 0.9) degrees and pitch in
        // [-0.54, 0.54).
        float mag = s * 1.8f;
        float roll = (memoryleak$rng.nextFloat() * 2 - 1) * mag;
        float pitch = (memoryleak$rng.nextFloat() * 2 - 1) * mag * 0.6f;
        // Roll about Z is applied before pitch about X, so the pitch turns inside the rolled
        // frame.
        poseStack.mulPose(Axis.ZP.rotationDegrees(roll));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
    }
}
