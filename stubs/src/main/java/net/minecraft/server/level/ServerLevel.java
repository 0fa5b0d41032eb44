// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (plain stand-in, written from the mod's calls).
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level implements net.minecraft.world.level.WorldGenLevel {
}
