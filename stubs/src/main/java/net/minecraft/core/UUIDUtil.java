// Stand-in for Minecraft's net.minecraft.core.UUIDUtil (plain stand-in, written from the mod's calls).
package net.minecraft.core;

public final class UUIDUtil {
}
