// Stand-in for Minecraft's net.minecraft.ChatFormatting: the text colours and styles the mod applies.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY,
    YELLOW,
    ITALIC;
}
