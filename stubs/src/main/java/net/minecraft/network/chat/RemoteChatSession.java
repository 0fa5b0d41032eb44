// Stand-in for Minecraft's net.minecraft.network.chat.RemoteChatSession (plain stand-in, written from the mod's calls).
package net.minecraft.network.chat;

public class RemoteChatSession {
}
