// Stand-in for Minecraft's net.minecraft.util.RandomSource (plain stand-in, written from the mod's calls).
package net.minecraft.util;

public interface RandomSource {
}
