// Stand-in for Minecraft's net.minecraft.world.level.block.Block (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public class Block implements net.minecraft.world.level.ItemLike {
}
