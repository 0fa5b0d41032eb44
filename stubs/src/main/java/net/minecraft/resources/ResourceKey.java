// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (plain stand-in, written from the mod's calls).
package net.minecraft.resources;

public class ResourceKey<T> {
}
