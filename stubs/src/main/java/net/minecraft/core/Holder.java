// Stand-in for Minecraft's net.minecraft.core.Holder (plain stand-in, written from the mod's calls).
package net.minecraft.core;

public interface Holder<T> {
}
