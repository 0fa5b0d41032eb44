// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public final class Blocks {
}
