// Stand-in for Minecraft's net.minecraft.client.MouseHandler: where the mouse is (GUI coordinates; starts at the window
// centre like a real cursor). The host moves it when it clicks for the player.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

public class MouseHandler {
    private double x;
    private double y;

    public MouseHandler(Window window) {
        this.x = window.getGuiScaledWidth() / 2.0;
        this.y = window.getGuiScaledHeight() / 2.0;
    }

    public double getScaledXPos(Window window) {
        return x;
    }

    public double getScaledYPos(Window window) {
        return y;
    }

    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
