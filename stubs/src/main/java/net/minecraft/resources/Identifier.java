// Stand-in for Minecraft's net.minecraft.resources.Identifier (plain stand-in, written from the mod's calls).
package net.minecraft.resources;

public final class Identifier {
}
