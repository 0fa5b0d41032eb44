// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (plain stand-in, written from the mod's calls).
package net.minecraft.world.item;

public final class ItemStack {
}
