// Stand-in for Minecraft's net.minecraft.client.renderer.OrderedSubmitNodeCollector: takes the models a renderer submits
// for drawing at one order (draw position within the frame).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface OrderedSubmitNodeCollector {
    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                         int overlayCoords, int argbColor, TextureAtlasSprite sprite, int outlineColor,
                         ModelFeatureRenderer.CrumblingOverlay crumblingOverlay);
}
