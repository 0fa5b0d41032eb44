// Stand-in for Minecraft's net.minecraft.world.level.block.FenceGateBlock (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public class FenceGateBlock extends net.minecraft.world.level.block.Block {
}
