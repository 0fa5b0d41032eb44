// Stand-in for Minecraft's net.minecraft.world.level.GameType (plain stand-in, written from the mod's calls).
package net.minecraft.world.level;

public enum GameType {
    ;
}
