// Stand-in for Minecraft's net.minecraft.world.phys.Vec3 (plain stand-in, written from the mod's calls).
package net.minecraft.world.phys;

public class Vec3 {
}
