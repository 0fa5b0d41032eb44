// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public class SoundType {
}
