// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils (plain stand-in, written from the mod's calls).
package net.minecraft.nbt;

public final class NbtUtils {
}
