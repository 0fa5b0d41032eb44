// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: collects what one frame of the GUI draws.
// No rasterising: text is recorded in draw order (what lastFrameText shows), fills are counted, textures are looked up.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<Identifier> blits = new ArrayList<>();
    private int fills;

    /** A new frame at the window's GUI size; it becomes the minecraft's current GUI frame. */
    public GuiGraphicsExtractor(Minecraft minecraft) {
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
        minecraft.guiFrameStarted(this);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        if (x0 != x1 && y0 != y1 && (argb >>> 24) != 0) fills++;
    }

    /** Draws a line of text; fully transparent text is not drawn. */
    public void text(Font font, String text, int x, int y, int argb) {
        if (text == null || (argb >>> 24) == 0) return;
        texts.add(new DrawnText(text, x, y));
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        if (text != null) text(font, text.getString(), x, y, argb);
    }

    /** Draws a region of a texture, scaled to width x height; the texture must exist (see TextureManager). */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        TextureManager.requireTexture(texture);
        blits.add(texture);
    }

    /** The textures drawn so far, in order. */
    public List<Identifier> blits() {
        return Collections.unmodifiableList(blits);
    }

    /** The text drawn so far, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>(texts.size());
        for (DrawnText t : texts) out.add(t.text());
        return out;
    }

    /** The text drawn so far with where it was drawn. */
    public List<DrawnText> drawnTexts() {
        return Collections.unmodifiableList(texts);
    }

    public int fillCount() {
        return fills;
    }

    public record DrawnText(String text, int x, int y) {
    }
}
