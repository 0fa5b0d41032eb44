// Stand-in for Minecraft's net.minecraft.network.chat.PlayerChatMessage: a chat line and who sent it (unsigned).
package net.minecraft.network.chat;

import java.util.UUID;

public record PlayerChatMessage(UUID sender, String signedContent) {
    public static PlayerChatMessage unsigned(UUID sender, String content) {
        return new PlayerChatMessage(sender, content);
    }
}
