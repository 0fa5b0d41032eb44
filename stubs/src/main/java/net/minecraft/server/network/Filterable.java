// Stand-in for Minecraft's net.minecraft.server.network.Filterable (plain stand-in, written from the mod's calls).
package net.minecraft.server.network;

public class Filterable<T> {
}
