// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderers: the renderer provider of each entity type.
// Living types with no provider of their own get a plain humanoid renderer textured
// <namespace>:textures/entity/<path>.png (the stand-in ships no vanilla models).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRenderers() {}

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** A new renderer for {@code entity}'s type, or null if it is not drawn (non-living types without a provider). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static EntityRenderer<?, ?> create(Entity entity, EntityRendererProvider.Context context) {
        EntityRendererProvider provider = PROVIDERS.get(entity.getType());
        if (provider != null) return provider.create(context);
        if (!(entity instanceof LivingEntity)) return null;
        Identifier id = entity.getType().key().identifier();
        return new DefaultLivingRenderer(context,
                Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png"));
    }

    private static final class DefaultLivingRenderer
            extends LivingEntityRenderer<LivingEntity, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {
        private final Identifier texture;

        DefaultLivingRenderer(EntityRendererProvider.Context context, Identifier texture) {
            super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
            this.texture = texture;
        }

        @Override
        public HumanoidRenderState createRenderState() {
            return new HumanoidRenderState();
        }

        @Override
        public Identifier getTextureLocation(HumanoidRenderState state) {
            return texture;
        }
    }
}
