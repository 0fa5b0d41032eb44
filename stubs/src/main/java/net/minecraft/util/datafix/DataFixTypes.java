// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes (plain stand-in, written from the mod's calls).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    ;
}
