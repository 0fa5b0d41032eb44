// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayers: the model layers the stand-in can bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "main");

    private ModelLayers() {}
}
