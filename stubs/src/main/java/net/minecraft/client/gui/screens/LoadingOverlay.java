// Stand-in for Minecraft's net.minecraft.client.gui.screens.LoadingOverlay: the red loading screen with a progress bar,
// drawn over everything while a resource reload runs; the reload advances one step per frame drawn.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class LoadingOverlay {
    private final Minecraft minecraft;
    private final int steps;
    private final Runnable onDone;
    private int done;

    public LoadingOverlay(Minecraft minecraft, int steps, Runnable onDone) {
        this.minecraft = minecraft;
        this.steps = steps;
        this.onDone = onDone;
    }

    public float progress() {
        return Math.min(1.0F, done / (float) steps);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        done++;
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        graphics.fill(0, 0, w, h, 0xFFEF323D);
        int x0 = w / 2 - 150;
        int x1 = w / 2 + 150;
        int y0 = h / 4 * 3 - 5;
        int y1 = y0 + 10;
        graphics.fill(x0, y0, x1, y1, 0xFFFFFFFF);
        graphics.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFFEF323D);
        graphics.fill(x0 + 2, y0 + 2, x0 + 2 + Math.round((x1 - x0 - 4) * progress()), y1 - 2, 0xFFFFFFFF);
        if (done >= steps) {
            minecraft.setOverlay(null);
            onDone.run();
        }
    }
}
