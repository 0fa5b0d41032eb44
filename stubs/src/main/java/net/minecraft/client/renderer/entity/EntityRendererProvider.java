// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider: makes an entity's renderer from a
// Context, whose bakeLayer builds model part trees for the known model layers.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private static final Map<ModelLayerLocation, Supplier<ModelPart>> LAYERS =
                Map.of(ModelLayers.PLAYER, HumanoidModel::createMesh);

        /** A fresh part tree (each renderer poses its own). */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            Supplier<ModelPart> mesh = LAYERS.get(layer);
            if (mesh == null) throw new IllegalArgumentException("No model for layer " + layer);
            return mesh.get();
        }
    }
}
