// Stand-in for Minecraft's net.minecraft.network.chat.ChatType: chat kinds, and the kind bound to a sender's name.
package net.minecraft.network.chat;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ChatType {
    public static final ResourceKey<Registry<ChatType>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("chat_type"));
    public static final ResourceKey<ChatType> CHAT = ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("chat"));

    private ChatType() {}

    public static Bound bind(ResourceKey<ChatType> chatType, Component name) {
        return new Bound(chatType, name);
    }

    /**
     * Keeps the key and no target name; Minecraft's Bound holds a registry holder.
     */
    public record Bound(ResourceKey<ChatType> chatType, Component name) {}
}
