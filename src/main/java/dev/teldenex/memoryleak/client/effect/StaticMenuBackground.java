/*
 * Draws a menu background image scaled to cover the whole GUI area, with any overflow cropped
 * evenly on both sides, then darkens it with a translucent black fill. Callers may check
 * shouldDraw first, but render repeats that check and returns without drawing when there is no
 * open screen, no graphics object or no positive GUI size.
 */
package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.MemoryLeak;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class StaticMenuBackground {

    private static final Identifier BACKGROUND = MemoryLeak.id("textures/gui/title/background.png");
    /**
     * These constants serve as both the drawn region and the full texture size passed to blit, so
     * they must equal the PNG's real pixel size.
     */
    private static final int TEX_W = 768;
    private static final int TEX_H = 432;

    private StaticMenuBackground() {}

    public static boolean shouldDraw() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.screen != null;
    }

    public static void render(GuiGraphicsExtractor g) {
        if (!shouldDraw() || g == null) return;

        int sw = g.guiWidth();
        int sh = g.guiHeight();
        if (sw <= 0 || sh <= 0) return;

        // `background.png` is a 16:9 frame (768x432); scale it to cover the screen and keep it centered.
        float screen = sw / (float) sh;
        float image = TEX_W / (float) TEX_H;
        int dw = sw, dh = sh, dx = 0, dy = 0;
        // On a 1000x500 GUI (ratio 2.0 > 1.778), the width is kept: dh = round(1000 / 1.778) = 563
        // and dy = -63 / 2 = -31, so 31 rows are cut at the top and 32 at the bottom.
        if (screen > image) {
            dh = Math.round(sw / image);
            dy = (sh - dh) / 2;
        } else {
            // Equal ratios also take this branch, where dw comes out as sw and dx as 0.
            dw = Math.round(sh * image);
            dx = (sw - dw) / 2;
        }

        g.blit(
                RenderPipelines.GUI_TEXTURED,
                BACKGROUND,
                dx,
                dy,
                0.0f,
                0.0f,
                dw,
                dh,
                TEX_W,
                TEX_H,
                TEX_W,
                TEX_H
        );

        // Translucent dark tint over the whole background.
        g.fill(0, 0, sw, sh, 0x33000000);
    }
}
