// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public class DoorBlock extends net.minecraft.world.level.block.Block {
}
