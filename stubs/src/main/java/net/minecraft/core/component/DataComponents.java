// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (plain stand-in, written from the mod's calls).
package net.minecraft.core.component;

public final class DataComponents {
}
