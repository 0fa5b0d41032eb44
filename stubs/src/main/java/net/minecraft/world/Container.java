// Stand-in for Minecraft's net.minecraft.world.Container (plain stand-in, written from the mod's calls).
package net.minecraft.world;

public interface Container {
}
