package dev.teldenex.memoryleak.client.render;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/** Render state for {@link GhostRenderer}: the humanoid pose plus the texture override. */
public class GhostRenderState extends HumanoidRenderState {

    /** Copied from the entity's synced texture selector. 0=player, 1=structure, 2=watcher. */
    public int skin = 0;
}
