// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag (plain stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class LongArrayTag implements net.minecraft.nbt.Tag {
}
