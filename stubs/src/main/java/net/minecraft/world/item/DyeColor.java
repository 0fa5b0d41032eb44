// Stand-in for Minecraft's net.minecraft.world.item.DyeColor (plain stand-in, written from the mod's calls).
package net.minecraft.world.item;

public enum DyeColor {
    ;
}
