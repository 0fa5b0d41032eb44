// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext: what a level render
// event's listener gets: the frame's level state, its pose stack (world origin, camera-relative) and vertex buffers.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public interface LevelRenderContext {
    LevelRenderState levelState();

    PoseStack poseStack();

    MultiBufferSource bufferSource();
}
