// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer: draws submitted models; the stand-in
// draws nothing, so only its nested crumbling-overlay type (block-breaking cracks over a model) is kept.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {}

    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {}
}
