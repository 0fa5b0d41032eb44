// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState: what a frame needs to know about
// an entity, copied from it before drawing so drawing never touches the live entity.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public int outlineColor;
    public int lightCoords = 0xF000F0;
}
