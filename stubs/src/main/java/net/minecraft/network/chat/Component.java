// Stand-in for Minecraft's net.minecraft.network.chat.Component (plain stand-in, written from the mod's calls).
package net.minecraft.network.chat;

public interface Component {
}
