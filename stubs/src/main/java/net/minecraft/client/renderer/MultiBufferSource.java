// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: hands out one vertex buffer per render type.
// The stand-in's BufferSource counts the vertices each render type receives in a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<String, Integer> vertexCounts = new TreeMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            String key = renderType.toString();
            vertexCounts.putIfAbsent(key, 0);
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    // Only the number of vertices is kept for each render type. Colour, UV,
                    // overlay, light and normal are thrown away, and nothing is drawn, unlike
                    // Minecraft's BufferSource, which writes every vertex into a buffer and draws
                    // it when the batch ends.
                    vertexCounts.merge(key, 1, Integer::sum);
                    return this;
                }

                @Override
                public VertexConsumer setColor(int r, int g, int b, int a) {
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer setOverlay(int overlay) {
                    return this;
                }

                @Override
                public VertexConsumer setLight(int light) {
                    return this;
                }

                @Override
                public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                    return this;
                }
            };
        }

        /** Vertices received per render type this frame. */
        public Map<String, Integer> vertexCounts() {
            return vertexCounts;
        }
    }
}
