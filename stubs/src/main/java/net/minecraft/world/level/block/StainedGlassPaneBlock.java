// Stand-in for Minecraft's net.minecraft.world.level.block.StainedGlassPaneBlock (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public class StainedGlassPaneBlock extends net.minecraft.world.level.block.IronBarsBlock {
}
