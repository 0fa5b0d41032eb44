// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (plain stand-in, written from the mod's calls).
package net.minecraft.server;

public class MinecraftServer {
}
