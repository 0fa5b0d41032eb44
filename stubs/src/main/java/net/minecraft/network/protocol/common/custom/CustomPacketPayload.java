// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload (plain stand-in, written from the mod's calls).
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
