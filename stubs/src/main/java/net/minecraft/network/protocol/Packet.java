// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (plain stand-in, written from the mod's calls).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
