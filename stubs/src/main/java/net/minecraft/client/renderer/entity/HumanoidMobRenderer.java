// Stand-in for Minecraft's net.minecraft.client.renderer.entity.HumanoidMobRenderer: a living renderer for mobs drawn with
// a humanoid model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends LivingEntityRenderer<T, S, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        // This stub adds none of Minecraft's head, wings or held-item layers.
        super(context, model, shadowRadius);
    }
}
