package dev.teldenex.memoryleak.client.render;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * Render state for {@link NullRenderer}: the humanoid pose plus a copy of the
 * entity's skin stage, read during extraction so rendering never touches the
 * live entity.
 */
public class NullRenderState extends HumanoidRenderState {

    /**
     * Copied from the entity's synced skin-stage every frame. 0=idle, 1=hostile,
     * 2=stalker. Picks which texture the renderer binds.
     */
    public int stage = 0;
}
