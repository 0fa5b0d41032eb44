/*
 * Supplies the client renderer for daemon entities: a humanoid model baked from the player layer,
 * a fresh DaemonRenderState for the game to fill on each frame, and one fixed texture that is
 * returned whatever the state holds.
 */
package dev.teldenex.memoryleak.client.render;

import dev.teldenex.memoryleak.entity.daemon.DaemonEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.Identifier;

/** Renders a {@link DaemonEntity} as a vanilla player model. */
public class DaemonRenderer extends HumanoidMobRenderer<DaemonEntity, DaemonRenderState, HumanoidModel<DaemonRenderState>> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
        "memoryleak", "textures/entity/daemon.png");

    public DaemonRenderer(EntityRendererProvider.Context context) {

        // The 0.5F argument is the shadow radius passed to the humanoid mob renderer.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)),
            0.5F);
    }

    @Override
    public DaemonRenderState createRenderState() {
        return new DaemonRenderState();
    }

    @Override
    public Identifier getTextureLocation(DaemonRenderState state) {
        // Every daemon shares this texture, and no field of the state can change it.
        return TEXTURE;
    }
}
