// Stand-in for Minecraft's net.minecraft.core.BlockPos (plain stand-in, written from the mod's calls).
package net.minecraft.core;

public class BlockPos extends net.minecraft.core.Vec3i {
}
