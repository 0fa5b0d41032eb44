// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: text (or translation key) plus formatting.
package net.minecraft.network.chat;

import java.util.Collections;
import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final EnumSet<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    @Override
    public String getString() {
        return translatable ? Language.getInstance().getOrDefault(text) : text;
    }

    /**
     * Formats are only collected in a set; Minecraft applies them to a Style, where a colour
     * replaces an earlier colour and RESET clears the style.
     */
    public MutableComponent withStyle(ChatFormatting formatting) {
        style.add(formatting);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formattings) {
        Collections.addAll(style, formattings);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && translatable == other.translatable
                && text.equals(other.text) && style.equals(other.style);
    }

    @Override
    public int hashCode() {
        return (text.hashCode() * 31 + style.hashCode()) * 2 + (translatable ? 1 : 0);
    }

    @Override
    public String toString() {
        return getString();
    }
}
