// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs (plain stand-in, written from the mod's calls).
package net.minecraft.network.codec;

public interface ByteBufCodecs {
}
