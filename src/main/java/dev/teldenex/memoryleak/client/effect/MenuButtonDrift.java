/*
 * Makes widgets on the title and pause screens wander while integrity is below 70, with movement
 * that grows as integrity falls and a stronger wobble on the widget under the mouse. Each widget's
 * original position is remembered once per screen, and every tick places it at that position plus
 * an offset. Changing screens forgets the remembered positions. When the effect stops applying,
 * widgets are put back where they started.
 */
package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.client.MemoryLeakClient;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public final class MenuButtonDrift {
    private MenuButtonDrift() {}

    /**
     * Keyed by object identity. Holds each widget's {x, y} from before any drift, so offsets start
     * from that spot each tick instead of piling up.
     */
    private static final Map<AbstractWidget, int[]> BASE = new IdentityHashMap<>();
    private static Screen lastScreen = null;
    private static int ticks = 0;

    public static void tick(Minecraft mc) {
        Screen screen = mc.screen;
        // Screens differ by identity. Clearing forgets the old screen's positions without moving
        // those widgets back.
        if (screen != lastScreen) {
            BASE.clear();
            lastScreen = screen;
        }

        boolean eligible = MemoryLeakConfig.get().menuButtonDrift
                && screen != null
                && (screen instanceof TitleScreen || screen instanceof PauseScreen)
                && MemoryLeakClient.integrity < 70f;
        if (!eligible) {
            restoreAll();
            return;
        }

        ticks++;
        // Example: integrity 35 gives sev 0.5 and amp 5.5. At 0 or below, sev is capped at 1, so
        // amp tops out at 10.
        float sev = Math.min(1f, (70f - MemoryLeakClient.integrity) / 70f);
        float amp = 1f + 9f * sev;

        int idx = 0;
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget aw)) continue;
            int[] b = BASE.get(aw);
            if (b == null) {
                b = new int[] { aw.getX(), aw.getY() };
                BASE.put(aw, b);
            }
            // A different phase per widget keeps them from moving in step. idx counts only
            // widgets, not other children.
            double phase = idx * 1.7;
            double dx = Math.sin(ticks * 0.07 + phase) * amp;
            double dy = Math.cos(ticks * 0.05 + phase * 1.3) * amp * 0.6;
            // A slower, wider wave is layered on top of the faster one.
            dx += Math.sin(ticks * 0.013 + phase * 2.1) * amp * 1.5;
            dy += Math.cos(ticks * 0.017 + phase * 0.7) * amp * 1.2;
            if (aw.isHovered()) {
                dx += Math.sin(ticks * 0.2 + phase) * (6.0 + amp);
                dy += Math.cos(ticks * 0.2 + phase) * (4.0 + amp);
            }
            aw.setX(b[0] + (int) Math.round(dx));
            aw.setY(b[1] + (int) Math.round(dy));
            idx++;
        }
    }

    /**
     * Moves every remembered widget back, then empties the map so the next eligible tick records
     * positions afresh.
     */
    private static void restoreAll() {
        if (BASE.isEmpty()) return;
        for (Map.Entry<AbstractWidget, int[]> e : BASE.entrySet()) {
            AbstractWidget aw = e.getKey();
            int[] b = e.getValue();
            aw.setX(b[0]);
            aw.setY(b[1]);
        }
        BASE.clear();
    }
}
