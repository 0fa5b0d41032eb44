// Stand-in for Minecraft's net.minecraft.ChatFormatting (plain stand-in, written from the mod's calls).
package net.minecraft;

public enum ChatFormatting {
    ;
}
