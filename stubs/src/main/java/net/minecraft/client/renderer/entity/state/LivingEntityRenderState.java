// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState: body and head rotation,
// scale and tints of a living entity for one frame.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    public boolean hasRedOverlay;
    public boolean isUpsideDown;
    public boolean isInvisibleToPlayer;
}
