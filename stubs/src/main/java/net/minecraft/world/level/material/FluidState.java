// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.material;

public class FluidState {
}
