package dev.teldenex.memoryleak.client.render;

import dev.teldenex.memoryleak.entity.ghost.GhostEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Renders the {@link GhostEntity} as a vanilla translucent player model.
 *
 * <p>The near-invisibility comes from a translucent player texture and the
 * translucent entity render type. The mesh is the ordinary Player model, so
 * it reads as "an empty skin floating around".</p>
 */
public class GhostRenderer extends HumanoidMobRenderer<GhostEntity, GhostRenderState, HumanoidModel<GhostRenderState>> {

    private static final Identifier TEX_PLAYER = Identifier.fromNamespaceAndPath(
        "memoryleak", "textures/entity/ghost_player.png");
    private static final Identifier TEX_STRUCTURE = Identifier.fromNamespaceAndPath(
        "memoryleak", "textures/entity/ghost_structure.png");
    private static final Identifier TEX_WATCHER = Identifier.fromNamespaceAndPath(
        "memoryleak", "textures/entity/ghost_watcher.png");

    /** Builds the renderer around a default player model mesh. */
    public GhostRenderer(EntityRendererProvider.Context context) {

        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)),
            0.5F);
    }

    @Override
    public GhostRenderState createRenderState() {
        return new GhostRenderState();
    }

    @Override
    public void extractRenderState(GhostEntity entity, GhostRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);

        state.skin = entity.getSkin();
    }

    @Override
    public Identifier getTextureLocation(GhostRenderState state) {
        return switch (state.skin) {
            case 1 -> TEX_STRUCTURE;
            case 2 -> TEX_WATCHER;
            default -> TEX_PLAYER;
        };
    }

    @Override
    protected RenderType getRenderType(GhostRenderState state, boolean isBodyVisible,
        boolean forceTransparent, boolean appearGlowing) {

        return RenderTypes.entityTranslucent(getTextureLocation(state));
    }
}
