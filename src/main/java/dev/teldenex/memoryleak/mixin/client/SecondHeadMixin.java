/*
 * Draws ghostly extra copies of a living entity's head inside the renderer's submit pass. The
 * normal path needs the config flag, integrity at or below its threshold and an open auto window
 * from SecondHeadController, while forced mode skips those checks. Severity is derived from how
 * far integrity sits below the threshold. It sets how opaque each copy is and whether a third, top
 * head appears. Each copy reuses the entity's own head part and texture with a translucent render
 * type.
 */
package dev.teldenex.memoryleak.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.teldenex.memoryleak.client.MemoryLeakClient;
import dev.teldenex.memoryleak.client.effect.SecondHeadController;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// extra translucent heads on living entities at low integrity or when forced
@Mixin(LivingEntityRenderer.class)
public abstract class SecondHeadMixin {
    /**
     * Shadowed from LivingEntityRenderer, so this is the renderer's real model field and texture
     * lookup.
     */
    @Shadow protected EntityModel<?> model;
    @Shadow public abstract Identifier getTextureLocation(LivingEntityRenderState state);

    /**
     * Runs just before the first popPose in submit, while the pose stack still holds the entity's
     * body transforms, so the copies follow the entity's position and rotation.
     */
    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V", ordinal = 0), require = 0)
    private void memoryleak$secondHeads(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
        float integ = MemoryLeakClient.integrity;
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        boolean forced = SecondHeadController.isForced();
        // auto path is gated by config; forced skips these gates
        if (!forced) {
            if (!cfg.mobSecondHead) return;
            if (integ > cfg.mobSecondHeadIntegrity) return;
            // only while the auto-window schedule is open
            if (!SecondHeadController.autoWindowOpen()) return;
        }
        EntityModel<?> model = this.model;
        // Nothing is drawn for a renderer whose model is null, or whose model tree has no part
        // named "head".
        if (model == null) return;
        try {
            ModelPart root = model.root();
            if (root == null || !root.hasChild("head")) return;
            ModelPart head = root.getChild("head");
            Identifier tex = this.getTextureLocation(state);
            if (tex == null) return;
            // Wraps the existing head part, so the copies share its current pose and are not
            // separate geometry.
            Model.Simple headModel = new Model.Simple(head, RenderTypes::entityTranslucent);
            RenderType rt = RenderTypes.entityTranslucent(tex);
            int light = state.lightCoords;
            // severity 0..1, grows as integrity falls below the threshold
            float denom = (float) Math.max(1.0, cfg.mobSecondHeadIntegrity);
            // Example: threshold 60 and integrity 30 give (60 - 30) / 60 = 0.5; integrity 15 gives
            // 0.75; integrity above 60 would be negative and clamps to 0.
            float sev = forced ? 1.0F : Math.max(0.0F, Math.min(1.0F, ((float) cfg.mobSecondHeadIntegrity - integ) / denom));
            // two side heads, plus a top head at high severity
            memoryleak$head(collector, headModel, poseStack, rt, light,  0.42F, -0.16F,  0.04F, 0.90F, sev);
            memoryleak$head(collector, headModel, poseStack, rt, light, -0.42F, -0.10F, -0.06F, 0.85F, sev);
            // The comparison is strict, so severity exactly 0.5 still shows only the two side
            // heads.
            if (sev > 0.5F || forced) {
                memoryleak$head(collector, headModel, poseStack, rt, light,  0.00F, -0.44F,  0.00F, 0.80F, sev);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws one head copy offset by (dx, dy, dz) and scaled uniformly, in the entity's current
     * pose space.
     */
    @Unique
    private void memoryleak$head(SubmitNodeCollector collector, Model.Simple headModel, PoseStack poseStack, RenderType rt, int light,
                                 float dx, float dy, float dz, float scale, float sev) {
        // Push and pop keep this copy's offset and scale from carrying into the next head or into
        // the renderer's later steps.
        poseStack.pushPose();
        poseStack.translate(dx, dy, dz);
        poseStack.scale(scale, scale, scale);
        // Alpha 110..230, scales up with severity
        int alpha = (int) (110.0F + 120.0F * sev);
        if (alpha > 255) alpha = 255;
        // Example: severity 1 gives alpha 230, so the colour is 0xE6FFFFFF; white RGB leaves the
        // texture unchanged while alpha sets translucency.
        int color = (alpha << 24) | 0x00FFFFFF;   // white tint, texture colours unchanged
        collector.order(1).submitModel(headModel, Unit.INSTANCE, poseStack, rt, light, OverlayTexture.NO_OVERLAY, color, null, 0, null);
        poseStack.popPose();
    }
}
