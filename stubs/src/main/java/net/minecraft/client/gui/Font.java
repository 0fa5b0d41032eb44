// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width font, 6 px per character, lines 9 px high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : 6 * text.codePointCount(0, text.length());
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
