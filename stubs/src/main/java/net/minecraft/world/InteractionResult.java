// Stand-in for Minecraft's net.minecraft.world.InteractionResult (plain stand-in, written from the mod's calls).
package net.minecraft.world;

public interface InteractionResult {
}
