// Stand-in for Minecraft's net.minecraft.core.Direction (plain stand-in, written from the mod's calls).
package net.minecraft.core;

public enum Direction {
    ;
}
