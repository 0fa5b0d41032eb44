// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: one part of a model (its boxes, pose and named
// children); the pose can be changed by animation and reset to the baked one.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    private final float[] initialPose;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(float x, float y, float z, List<Cube> cubes, Map<String, ModelPart> children) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.initialPose = new float[] {x, y, z};
        this.cubes = List.copyOf(cubes);
        this.children = Map.copyOf(children);
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Back to the baked pose, this part and all below it. */
    public void resetPose() {
        x = initialPose[0];
        y = initialPose[1];
        z = initialPose[2];
        xRot = yRot = zRot = 0.0F;
        xScale = yScale = zScale = 1.0F;
        for (ModelPart child : children.values()) child.resetPose();
    }

    /** Boxes in this part and below it that would be drawn. */
    public int visibleCubeCount() {
        if (!visible) return 0;
        int n = cubes.size();
        for (ModelPart child : children.values()) n += child.visibleCubeCount();
        return n;
    }

    /** An axis-aligned box in model units (1/16 block), from its minimum corner. */
    public record Cube(float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ) {}
}
