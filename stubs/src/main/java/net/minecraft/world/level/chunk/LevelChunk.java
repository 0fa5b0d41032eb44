// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
