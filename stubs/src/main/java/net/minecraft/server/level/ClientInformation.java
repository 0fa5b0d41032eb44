// Stand-in for Minecraft's net.minecraft.server.level.ClientInformation (plain stand-in, written from the mod's calls).
package net.minecraft.server.level;

public class ClientInformation {
}
