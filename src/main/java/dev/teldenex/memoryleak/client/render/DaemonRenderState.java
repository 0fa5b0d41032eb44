package dev.teldenex.memoryleak.client.render;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/** Render state for {@link DaemonRenderer} - just the vanilla humanoid pose. */
public class DaemonRenderState extends HumanoidRenderState {
}
