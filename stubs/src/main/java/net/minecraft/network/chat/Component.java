// Stand-in for Minecraft's net.minecraft.network.chat.Component: a piece of chat text (literal or translated).
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, translations resolved through the current Language. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, false);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, true);
    }
}
