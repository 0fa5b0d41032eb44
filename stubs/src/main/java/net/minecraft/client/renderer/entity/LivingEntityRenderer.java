// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: renders a living entity's model and
// layers. submit pushes a pose, turns and scales it to the body, submits the model, runs the layers, then pops the pose.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = entity.getYBodyRot();
        state.yRot = entity.getYHeadRot() - state.bodyRot;
        state.xRot = entity.getXRot();
        // Scale is fixed at 1, unlike Minecraft, which takes it from the entity's scale.
        state.scale = 1.0F;
        state.hasRedOverlay = entity.invulnerableTime > 10 || entity.isDeadOrDying();
        Component name = entity.getCustomName();
        String n = name == null ? null : name.getString();
        state.isUpsideDown = "Dinnerbone".equals(n) || "Grumm".equals(n);
        // This only copies isInvisible, whereas Minecraft also asks whether the local player can
        // still see the entity, for example as a teammate. That check is what makes the
        // translucent branch in submit reachable there.
        state.isInvisibleToPlayer = state.isInvisible;
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        if (state.isUpsideDown) {
            poseStack.translate(0.0, state.boundingBoxHeight + 0.1F, 0.0);
            poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        }
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0, -1.501F, 0.0);
        boolean bodyVisible = !state.isInvisible;
        boolean forceTransparent = !bodyVisible && !state.isInvisibleToPlayer;
        RenderType renderType = getRenderType(state, bodyVisible, forceTransparent, state.outlineColor != 0);
        if (renderType != null) {
            collector.order(0).submitModel(model, state, poseStack, renderType, state.lightCoords,
                    getOverlayCoords(state, 0.0F), forceTransparent ? 0x26FFFFFF : 0xFFFFFFFF, null,
                    state.outlineColor, null);
        }
        if (!state.isInvisible) {
            for (RenderLayer<S, M> layer : layers) {
                layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
            }
        }
        poseStack.popPose();
    }

    protected RenderType getRenderType(S state, boolean bodyVisible, boolean forceTransparent, boolean appearGlowing) {
        Identifier texture = getTextureLocation(state);
        if (forceTransparent) return RenderTypes.entityTranslucent(texture);
        if (bodyVisible || appearGlowing) return model.renderType(texture);
        return null;
    }

    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
    }
}
