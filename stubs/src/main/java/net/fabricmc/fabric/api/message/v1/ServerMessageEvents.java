// Stand-in for Fabric API's net.fabricmc.fabric.api.message.v1.ServerMessageEvents: a player's chat message was
// broadcast (fired by the server stand-in).
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only CHAT_MESSAGE exists here, whereas Fabric API also has game and command message events and
 * ALLOW_ events that can block messages.
 */
public final class ServerMessageEvents {
    public static final Event<ChatMessage> CHAT_MESSAGE = EventFactory.createArrayBacked(ChatMessage.class, listeners -> (message, sender, params) -> {
        for (ChatMessage l : listeners) l.onChatMessage(message, sender, params);
    });

    private ServerMessageEvents() {}

    @FunctionalInterface
    public interface ChatMessage {
        void onChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }
}
