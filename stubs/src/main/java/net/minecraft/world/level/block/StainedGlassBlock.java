// Stand-in for Minecraft's net.minecraft.world.level.block.StainedGlassBlock (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public class StainedGlassBlock extends net.minecraft.world.level.block.Block {
}
