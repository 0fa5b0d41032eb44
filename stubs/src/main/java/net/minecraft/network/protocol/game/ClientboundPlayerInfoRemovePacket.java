// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket (plain stand-in, written from the mod's calls).
package net.minecraft.network.protocol.game;

public class ClientboundPlayerInfoRemovePacket implements net.minecraft.network.protocol.Packet<Object> {
}
