// Stand-in for Blaze3D's com.mojang.blaze3d.vertex.VertexConsumer: receives vertices one attribute at a time (a chain).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
