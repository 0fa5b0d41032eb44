// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf (plain stand-in, written from the mod's calls).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends net.minecraft.network.FriendlyByteBuf {
}
