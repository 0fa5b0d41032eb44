// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (plain stand-in, written from the mod's calls).
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
