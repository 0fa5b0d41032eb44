// Stand-in for Minecraft's net.minecraft.network.chat.RemoteChatSession: a player's chat-signing session
// (the stand-in never signs; only the Data type is referenced).
package net.minecraft.network.chat;

import java.util.UUID;

public record RemoteChatSession(UUID sessionId) {
    public record Data(UUID sessionId) {}
}
