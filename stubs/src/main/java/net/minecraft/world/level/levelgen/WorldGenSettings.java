// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldGenSettings (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.levelgen;

public class WorldGenSettings {
}
