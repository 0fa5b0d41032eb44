// Stand-in for Minecraft's net.minecraft.world.level.block.IronBarsBlock (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public class IronBarsBlock extends net.minecraft.world.level.block.Block {
}
