// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter (plain stand-in, written from the mod's calls).
package net.minecraft.nbt;

public class NbtAccounter {
}
