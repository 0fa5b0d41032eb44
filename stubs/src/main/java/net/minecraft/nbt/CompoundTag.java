// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (plain stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class CompoundTag implements net.minecraft.nbt.Tag {
}
