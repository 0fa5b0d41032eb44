// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonBaseBlock (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block.piston;

public class PistonBaseBlock extends net.minecraft.world.level.block.Block {
}
