// Stand-in for Minecraft's net.minecraft.world.level.block.TrapDoorBlock (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public class TrapDoorBlock extends net.minecraft.world.level.block.Block {
}
