// Stand-in for Minecraft's net.minecraft.util.Mth (plain stand-in, written from the mod's calls).
package net.minecraft.util;

public final class Mth {
}
