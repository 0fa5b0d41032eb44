// Stand-in for Minecraft's net.minecraft.nbt.ListTag (plain stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class ListTag implements net.minecraft.nbt.Tag {
}
