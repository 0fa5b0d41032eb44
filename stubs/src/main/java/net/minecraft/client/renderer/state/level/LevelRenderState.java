// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.LevelRenderState: the world part of one frame.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public long gameTime;
    public int skyColor;
}
