// Stand-in for Minecraft's net.minecraft.tags.BlockTags (plain stand-in, written from the mod's calls).
package net.minecraft.tags;

public final class BlockTags {
}
