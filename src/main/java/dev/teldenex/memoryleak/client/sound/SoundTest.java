/*
 * Plays every sound in ModSounds.ALL in turn and shows a timed label for each. start fills the
 * queue from ALL and arms the run. tick, called each client tick, plays the next entry every STEP
 * ticks and ends with a completion label, and stop cancels early. playOne plays a single entry by
 * its position in ALL, and renderLabel draws whatever setLabel last set until its tick count runs
 * out.
 */
package dev.teldenex.memoryleak.client.sound;

import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/**
 * Sound test — auto-plays every registered mod sound one by one, with a
 * [index/total] label centered near the bottom of the screen.
 */
public final class SoundTest {

    private static final int STEP = 70; // ~3.5s between sounds

    /**
     * Filled in start from ALL's entries, so the list's length and order stay fixed for the run.
     */
    private static final List<Map.Entry<String, SoundEvent>> QUEUE = new ArrayList<>();
    private static boolean active = false;
    private static int index = 0;
    private static int countdown = 0;
    private static String label = null;
    private static int labelTicks = 0;

    private SoundTest() {}

    public static void start() {
        QUEUE.clear();
        QUEUE.addAll(ModSounds.ALL.entrySet());
        // countdown 0 makes the first tick play the first sound at once; an empty ALL leaves the
        // test inactive.
        index = 0; countdown = 0; active = !QUEUE.isEmpty();
        setLabel("[Memory Leak] Sound test: " + QUEUE.size()
            + " sounds  -  /sounds stop to cancel", 80);
    }

    /** Plays one sound by its ALL-index (for the per-sound command). */
    public static void playOne(int idx) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        int i = 0;
        // The position is counted in the map's iteration order, the same order start copies into
        // the queue.
        for (var e : ModSounds.ALL.entrySet()) {
            if (i++ == idx) {
                SoundEvent ev = e.getValue();
                if (ev != null) mc.getSoundManager().play(SimpleSoundInstance.forUI(ev, 1.0f, 1.0f));
                setLabel("[Memory Leak] " + e.getKey(), 60);
                return;
            }
        }
        // Negative indices and indices past the end of ALL reach this label.
        setLabel("[Memory Leak] Sound #" + idx + " not found", 60);
    }

    public static void stop() {
        if (!active) return;
        active = false; QUEUE.clear();
        setLabel("[Memory Leak] Sound test stopped", 60);
    }

    public static void tick(Minecraft mc) {
        if (mc == null) return;
        if (labelTicks > 0) labelTicks--;
        if (!active) return;
        if (--countdown > 0) return;
        countdown = STEP;
        // The end is detected one full STEP after the last sound plays, so that sound keeps its
        // whole 70-tick label.
        if (index >= QUEUE.size()) {
            active = false; QUEUE.clear();
            setLabel("[Memory Leak] Sound test complete", 60);
            return;
        }
        Map.Entry<String, SoundEvent> e = QUEUE.get(index++);
        SoundEvent ev = e.getValue();
        if (ev != null) mc.getSoundManager().play(SimpleSoundInstance.forUI(ev, 1.0f, 1.0f));
        // index has already been incremented, so the label is 1-based: the first sound shows
        // [1/n].
        setLabel("[" + index + "/" + QUEUE.size() + "]  " + e.getKey(), 70);
    }

    /** Centered label near the bottom — shown while labelTicks > 0. */
    public static void renderLabel(GuiGraphicsExtractor g) {
        if (g == null || label == null || labelTicks <= 0) return;
        Font font = Minecraft.getInstance().font;
        if (font == null) return;
        int w = g.guiWidth(); int h = g.guiHeight();
        if (w <= 0 || h <= 0) return;
        int tw = font.width(label);
        int x = (w - tw) / 2;
        int y = h - 40;
        // The backdrop extends 5 pixels past the text on each side, from 4 above the text's top to
        // 12 below it.
        g.fill(x - 5, y - 4, x + tw + 5, y + 12, 0xC0000000);
        g.text(font, label, x, y, 0xFFFFFFFF);
    }

    private static void setLabel(String text, int ticks) { label = text; labelTicks = ticks; }
}
