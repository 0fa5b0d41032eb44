// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: collects one frame's submitted models.
// Drawing a model here means posing it (setupAnim) and recording what would be drawn: model, state, render type,
// transform, light, overlay, colour; models(), countFor() and renderTypeCounts() read the record back.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import org.joml.Matrix4f;

/**
 * Minecraft's SubmitNodeCollector is an interface. This stub is a concrete class that records each
 * submission.
 */
public class SubmitNodeCollector implements OrderedSubmitNodeCollector {
    private final List<SubmittedModel> models = new ArrayList<>();

    public OrderedSubmitNodeCollector order(int order) {
        return new OrderedSubmitNodeCollector() {
            @Override
            public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                        int lightCoords, int overlayCoords, int argbColor, TextureAtlasSprite sprite,
                                        int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
                add(order, model, state, poseStack, renderType, lightCoords, overlayCoords, argbColor, outlineColor);
            }
        };
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                                int overlayCoords, int argbColor, TextureAtlasSprite sprite, int outlineColor,
                                ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // The sprite and crumbling overlay arguments are dropped and nothing is rendered, unlike
        // Minecraft, where feature renderers draw the submitted models later and use both.
        add(0, model, state, poseStack, renderType, lightCoords, overlayCoords, argbColor, outlineColor);
    }

    private <S> void add(int order, Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                         int light, int overlay, int argb, int outline) {
        if (renderType == null) throw new IllegalArgumentException("submitModel without a render type");
        model.setupAnim(state);
        models.add(new SubmittedModel(order, model, state, renderType, new Matrix4f(poseStack.last().pose()),
                light, overlay, argb, outline, model.root().visibleCubeCount()));
    }

    public List<SubmittedModel> models() {
        return Collections.unmodifiableList(models);
    }

    /** Submitted models per render type, e.g. {@code entity_translucent[memoryleak:textures/entity/ghost_player.png]=2}. */
    public Map<String, Integer> renderTypeCounts() {
        Map<String, Integer> counts = new TreeMap<>();
        for (SubmittedModel m : models) counts.merge(m.renderType().toString(), 1, Integer::sum);
        return counts;
    }

    public record SubmittedModel(int order, Model<?> model, Object state, RenderType renderType, Matrix4f pose,
                                 int lightCoords, int overlayCoords, int argbColor, int outlineColor, int cubes) {}
}
