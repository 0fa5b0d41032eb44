// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.HumanoidRenderState: the render state of a humanoid
// (nothing beyond the living entity's in the stand-in).
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
}
