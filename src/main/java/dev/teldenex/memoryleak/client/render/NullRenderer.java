package dev.teldenex.memoryleak.client.render;

import dev.teldenex.memoryleak.entity.nullmob.NullEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.Identifier;

/**
 * Renders the {@link NullEntity} as a humanoid mob whose texture is picked
 * from the synced skin stage. Uses a default player model for the mesh; the
 * three textures share Minecraft's standard player UV layout.
 */
public class NullRenderer extends HumanoidMobRenderer<NullEntity, NullRenderState, HumanoidModel<NullRenderState>> {

    private static final Identifier TEX_IDLE = Identifier.fromNamespaceAndPath(
        "memoryleak", "textures/entity/null_idle.png");
    private static final Identifier TEX_HOSTILE = Identifier.fromNamespaceAndPath(
        "memoryleak", "textures/entity/null_hostile.png");
    private static final Identifier TEX_STALKER = Identifier.fromNamespaceAndPath(
        "memoryleak", "textures/entity/null_stalker.png");

    /** Builds the renderer around a default player model mesh. */
    public NullRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)),
            0.5F);
    }

    @Override
    public NullRenderState createRenderState() {
        return new NullRenderState();
    }

    @Override
    public void extractRenderState(NullEntity entity, NullRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);

        state.stage = entity.skinStage();
    }

    @Override
    public Identifier getTextureLocation(NullRenderState state) {
        return switch (state.stage) {
            case 1 -> TEX_HOSTILE;
            case 2 -> TEX_STALKER;
            default -> TEX_IDLE;
        };
    }
}
