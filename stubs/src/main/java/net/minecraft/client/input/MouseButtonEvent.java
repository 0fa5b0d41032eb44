// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent: a mouse button press at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
    public static final int BUTTON_LEFT = 0;
}
