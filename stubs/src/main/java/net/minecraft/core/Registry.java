// Stand-in for Minecraft's net.minecraft.core.Registry (plain stand-in, written from the mod's calls).
package net.minecraft.core;

public interface Registry<T> {
}
