/*
 * Draws the parent model a second time with a translucent rot texture whose opacity scales with a
 * per-entity strength. submit reads that strength by casting the render state to
 * RotOverlayRenderState, so every state reaching this layer must implement that interface or the
 * cast throws ClassCastException.
 */
package dev.teldenex.memoryleak.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.teldenex.memoryleak.MemoryLeak;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * Renders a translucent rot texture over the mob's model instead of tinting
 * its body skin.
 *
 * <p>The overlay's alpha grows with the rot strength stored on the render
 * state; below a small threshold nothing is drawn.</p>
 */
@Environment(EnvType.CLIENT)
public final class RotMobOverlayLayer
    extends RenderLayer<LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {

    private static final Identifier TEXTURE = MemoryLeak.id("textures/entity/rot_overlay.png");

    public RotMobOverlayLayer(RenderLayerParent<LivingEntityRenderState, EntityModel<LivingEntityRenderState>> parent) {
        super(parent);
    }

    @Override
    public void submit(
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        int lightCoords,
        LivingEntityRenderState state,
        float yRot,
        float xRot) {
        // Invisible mobs get no overlay pass at all.
        if (state.isInvisible) {
            return;
        }

        float strength = ((RotOverlayRenderState) state).memoryleak$getRotOverlayStrength();
        // Strengths at or below 0.01 skip the draw, so near-zero rot leaves no faint film.
        if (strength <= 0.01F) {
            return;
        }

        // Alpha runs from just above 72 to 180 at strength 1; for example, strength 0.5 gives 72 +
        // 54 = 126.
        int alpha = 72 + Math.round(108.0F * strength);
        // ARGB.white(alpha) keeps the texture's own colours and supplies only the computed alpha,
        // the overlay coords use a whiteness of 0, and the state's outline colour is passed
        // through.
        submitNodeCollector.order(8).submitModel(
            this.getParentModel(),
            state,
            poseStack,
            RenderTypes.entityTranslucent(TEXTURE),
            lightCoords,
            LivingEntityRenderer.getOverlayCoords(state, 0.0F),
            ARGB.white(alpha),
            null,
            state.outlineColor,
            null);
    }
}
