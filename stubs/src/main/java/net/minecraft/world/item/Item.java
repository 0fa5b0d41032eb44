// Stand-in for Minecraft's net.minecraft.world.item.Item (plain stand-in, written from the mod's calls).
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
}
