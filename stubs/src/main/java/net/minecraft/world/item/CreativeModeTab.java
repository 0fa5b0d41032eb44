// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (plain stand-in, written from the mod's calls).
package net.minecraft.world.item;

public class CreativeModeTab {
}
