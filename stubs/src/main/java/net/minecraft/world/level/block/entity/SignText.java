// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignText: four lines of one sign side and their colour; immutable.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class SignText {
    private final Component[] messages;
    private final DyeColor color;

    public SignText() {
        this(new Component[] {Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")}, DyeColor.BLACK);
    }

    private SignText(Component[] messages, DyeColor color) {
        this.messages = messages;
        this.color = color;
    }

    /**
     * The filtered flag is ignored here; Minecraft returns the filtered line when it is true.
     */
    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public SignText setMessage(int line, Component text) {
        Component[] copy = messages.clone();
        copy[line] = text;
        return new SignText(copy, color);
    }

    public DyeColor getColor() {
        return color;
    }

    public SignText setColor(DyeColor color) {
        return new SignText(messages, color);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(color.toString()).append(':');
        for (Component c : messages) sb.append(" [").append(c.getString()).append(']');
        return sb.toString();
    }
}
