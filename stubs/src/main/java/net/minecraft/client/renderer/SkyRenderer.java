// Stand-in for Minecraft's net.minecraft.client.renderer.SkyRenderer: draws the overworld sky; here it records the colour
// the sky disc was drawn with.
package net.minecraft.client.renderer;

public class SkyRenderer {
    private int lastDiscColor;
    private int discsDrawn;

    /** The sky disc in {@code skyColor} (ARGB). */
    public void renderSkyDisc(int skyColor) {
        lastDiscColor = skyColor;
        discsDrawn++;
    }

    public int lastDiscColor() {
        return lastDiscColor;
    }

    public int discsDrawn() {
        return discsDrawn;
    }
}
