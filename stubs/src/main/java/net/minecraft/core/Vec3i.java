// Stand-in for Minecraft's net.minecraft.core.Vec3i (plain stand-in, written from the mod's calls).
package net.minecraft.core;

public class Vec3i {
}
