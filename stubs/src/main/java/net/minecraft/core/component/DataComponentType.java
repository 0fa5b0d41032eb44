// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (plain stand-in, written from the mod's calls).
package net.minecraft.core.component;

public class DataComponentType<T> {
}
