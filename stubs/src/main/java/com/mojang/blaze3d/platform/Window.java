// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: the game window, without a real one: a title (printed as
// `[window] title` when it changes) and a fixed 1280x720 framebuffer at GUI scale 3.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width = 1280;
    private final int height = 720;
    private final int guiScale = 3;
    private String title = "";

    public void setTitle(String title) {
        if (title.equals(this.title)) return;
        this.title = title;
        System.out.println("[window] " + title);
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
