// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: turns an entity into a render state
// (extractRenderState) and the state into submitted models (submit).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    /** A new state filled from {@code entity} (the host's per-frame call). */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.boundingBoxHeight = entity.getBbHeight();
        // Invisibility and outline colour are fixed at false and 0 here, whereas Minecraft reads
        // them from the entity's invisibility and whether it should appear glowing.
        state.isInvisible = false;
        state.outlineColor = 0;
        Level level = entity.level();
        BlockPos pos = entity.blockPosition();
        state.lightCoords = level == null ? 0xF000F0
                : level.getBrightness(LightLayer.BLOCK, pos) << 4 | level.getBrightness(LightLayer.SKY, pos) << 20;
    }

    public abstract void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera);
}
