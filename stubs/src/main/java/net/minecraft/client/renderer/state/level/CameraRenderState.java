// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.CameraRenderState: the camera of one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public float xRot;
    public float yRot;
    /** Horizontal distance the camera entity walked, and its speed this tick (for the view bob). */
    public float walkDist;
    public float bobSpeed;
}
