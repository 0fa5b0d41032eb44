/*
 * Runs once per client tick to police the resource-pack selection, and draws the overlays that go
 * with it. tick counts down the shared static timers and, if enabled, toggles the configured
 * classic pack by integrity through enforceClassicPack. When the guard is on and neither cooldown
 * nor flash is running, it calls reject once hasForeignPack finds a selected, non-required pack
 * with DEFAULT source. reject rewrites the selection, reloads packs, plays sounds and escalates by
 * attempt count. renderOverlay reads the same timers to draw the lockout notice, the swap cover or
 * the rejection box, and integrity of 95 or more clears attempts and any lockout.
 */
package dev.teldenex.memoryleak.client.resource;

import dev.teldenex.memoryleak.client.MemoryLeakClient;
import dev.teldenex.memoryleak.client.effect.FakeCrashScreen;
import dev.teldenex.memoryleak.client.effect.VisualEffectManager;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;

/**
 * Guard against foreign resource packs.
 *   - Every tick: if config.forceClassicPack — select or deselect the
 *     configured classic pack depending on integrity (via
 *     PackRepository → reloadResourcePacks).
 *   - If config.resourcePackGuard and a FOREIGN (DEFAULT source) resource
 *     pack is selected, remove it with a reveal: flash, glitch sounds,
 *     message.
 *   - Repeated attempts escalate to a FAKE CRASH screen and then a
 *     temporary lockout.
 */
public final class ResourcePackGuard {

    /**
     * Ticks left of the black flash; while positive it also blocks a new rejection in tick.
     */
    private static int flashTicks = 0;
    /**
     * Ticks the rejection message box stays on screen.
     */
    private static int errorTicks = 0;
    /**
     * Ticks before the next foreign-pack check; reject sets it to 200, ten seconds at 20 ticks per
     * second.
     */
    private static int cooldown = 0;
    /**
     * Rejections since integrity last reached 95; reject uses it to choose the escalation step.
     */
    private static int attempts = 0;
    /**
     * Wall-clock millisecond time until which the player is kept out of worlds; 0 means no
     * lockout.
     */
    private static long lockoutUntil = 0L;

    /** True while the classic pack is force-selected. */
    private static boolean classicForced = false;

    /** Ticks left of "reallocating memory" swap mask. */
    private static int swapCoverTicks = 0;

    public static boolean swapCoverActive() {
        return swapCoverTicks > 0;
    }

    private ResourcePackGuard() {}

    public static void tick(Minecraft mc) {
        long now = System.currentTimeMillis();
        // The reset comes before the lockout test, so reaching 95 integrity ends a running lockout
        // on this same tick.
        if (MemoryLeakClient.integrity >= 95f) { attempts = 0; lockoutUntil = 0L; }
        // During a lockout every tick leaves any open world and returns early, so the timers below
        // are frozen and resume where they stopped.
        if (now < lockoutUntil) {
            if (mc.level != null) { try { mc.disconnect(new TitleScreen(), false); } catch (Throwable ignored) { mc.setScreen(new TitleScreen()); } }
            return;
        }
        if (cooldown > 0) cooldown--;
        if (flashTicks > 0) flashTicks--;
        if (errorTicks > 0) errorTicks--;
        if (swapCoverTicks > 0) swapCoverTicks--;
        // The classic pack is handled even when the guard is off, so the two config switches work
        // independently.
        if (MemoryLeakConfig.get().forceClassicPack) enforceClassicPack(mc);
        if (!MemoryLeakConfig.get().resourcePackGuard) return;
        // Waiting for both timers means a rejection's own reload cannot trigger another rejection
        // for 200 ticks.
        if (cooldown > 0 || flashTicks > 0) return;
        if (hasForeignPack(mc)) reject(mc);
    }

    /**
     * Keep the classic pack selected while integrity is at or below
     * forceClassicIntegrity; deselect it again once integrity recovers
     * to forceClassicIntegrity + 15.
     */
    private static void enforceClassicPack(Minecraft mc) {
        String id = MemoryLeakConfig.get().classicPackId;
        if (id == null || id.isBlank()) return;
        double trigger = MemoryLeakConfig.get().forceClassicIntegrity;
        // Example with forceClassicIntegrity 30: at integrity 30 or below the pack is selected,
        // and it stays selected until integrity reaches 45.
        boolean corrupted = MemoryLeakClient.integrity <= trigger;
        PackRepository repo = mc.getResourcePackRepository();
        if (!repo.isAvailable(id)) return; // not present → nothing to toggle

        if (!corrupted) {
            // Above the trigger: the pack is only removed once recovered
            // well past the threshold (hysteresis against flicker).
            if (MemoryLeakClient.integrity >= trigger + 15.0
                    && repo.getSelectedIds().contains(id)) {
                // The selection is copied into a new list before removing the id, then written
                // back whole.
                List<String> sel = new ArrayList<>(repo.getSelectedIds());
                sel.remove(id);
                // The 80-tick swap cover and a 4500 ms loading mask start before the reload so the
                // texture swap happens behind them.
                swapCoverTicks = 80; VisualEffectManager.beginLoadingMask(4500L);
                repo.setSelected(sel);
                mc.reloadResourcePacks();
            }
            classicForced = false;
            return;
        }

        if (repo.getSelectedIds().contains(id)) return; // already on
        List<String> sel = new ArrayList<>(repo.getSelectedIds());
        sel.add(id);
        swapCoverTicks = 80; VisualEffectManager.beginLoadingMask(4500L);
        repo.setSelected(sel);
        mc.reloadResourcePacks();
        classicForced = true;
    }

    private static boolean hasForeignPack(Minecraft mc) {
        PackRepository repo = mc.getResourcePackRepository();
        for (Pack p : repo.getSelectedPacks()) {
            // any pack that isn't required and has the DEFAULT source
            // counts as foreign.
            if (p.isRequired()) continue;
            if (p.getPackSource() == PackSource.DEFAULT) return true;
        }
        return false;
    }

    /** Public entry point to trigger a rejection immediately. */
    public static void forceReject(Minecraft mc) { reject(mc); }

    /**
     * Each call counts one attempt and restarts all three timers, even when called through
     * forceReject.
     */
    private static void reject(Minecraft mc) {
        attempts++;
        cooldown = 200;
        flashTicks = 45;
        errorTicks = 120;

        // Scary glitch barrage + reveal stinger.
        for (int i = 0; i < 3; i++) {
            // Pitches are 0.5, 0.75 and 1.0 for i = 0, 1, 2; a play is skipped if its sound event
            // is null.
            float pitch = 0.5f + i * 0.25f;
            if (ModSounds.GLITCH_STATIC != null) mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.GLITCH_STATIC, pitch, 6.0f));
        }
        if (ModSounds.GLITCH_HDD != null) mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.GLITCH_HDD, 0.6f, 6.0f));

        // Remove foreign packs.
        PackRepository repo = mc.getResourcePackRepository();
        // keep holds exactly the packs that hasForeignPack would not flag, so after the reload
        // that check finds nothing until another such pack is selected.
        List<String> keep = new ArrayList<>();
        for (Pack p : repo.getSelectedPacks()) {
            if (p.isRequired() || p.getPackSource() != PackSource.DEFAULT) keep.add(p.getId());
        }
        repo.setSelected(keep);
        mc.reloadResourcePacks();

        // Escalation.
        if (attempts == 2) {
            // Second attempt: longer flash (80 ticks) and message box (160 ticks) than the first.
            flashTicks = 80; errorTicks = 160;
        } else if (attempts == 3) {
            String[] lines = {
                "---- Minecraft Crash Report ----",
                "// MEMORY LEAK :: cannot hide the truth",
                "",
                "net.minecraft.server.packs.ResourcePackException: cannot hide the truth",
                "        at memoryleak.resource.Guard.enforce(Guard.java)",
                "        at net.minecraft.client.Minecraft.reloadResourcePacks(Minecraft.java)",
                "",
                ">> EXTERNAL TEXTURES DENIED",
                ">> THE WORLD WILL BE SEEN AS IT IS",
                "",
                "The game crashed whilst loading textures",
                "Error: ResourcePackException: cannot hide the truth"
            };
            // Third attempt replaces the current screen with FakeCrashScreen showing these lines.
            mc.setScreen(new FakeCrashScreen(lines, false));
        } else if (attempts >= 4) {
            // Fourth and later attempts set a five-minute (300000 ms) lockout and leave the world;
            // tick keeps disconnecting until the time passes or integrity reaches 95.
            lockoutUntil = System.currentTimeMillis() + 5 * 60_000L;
            try { mc.disconnect(new TitleScreen(), false); } catch (Throwable ignored) {}
        }
    }

    public static void renderOverlay(GuiGraphicsExtractor g) {
        // The lockout keeps the player on the title screen: its notice is drawn there too.
        long now = System.currentTimeMillis();
        // The lockout notice is drawn before the screen check, so it still shows over the title
        // screen.
        if (now < lockoutUntil) {
            Font lf = Minecraft.getInstance().font;
            if (lf != null) {
                String msg = "The world is resting. Wait.";
                // Whole seconds left, rounded down: 4999 ms left shows 4s.
                int secs = (int)((lockoutUntil - now)/1000);
                int gw = g.guiWidth();
                g.text(lf, msg, (gw - lf.width(msg))/2, 24, 0xFFFF4040);
                String sub = "("+secs+"s)"; g.text(lf, sub, (gw - lf.width(sub))/2, 38, 0xFFAA2020);
            }
        }
        // Never cover a real menu / crash screen.
        if (Minecraft.getInstance().screen != null) return;
        // Pack-swap "reallocating memory" cover.
        if (swapCoverTicks > 0) {
            int cw = g.guiWidth(); int ch = g.guiHeight();
            g.fill(0,0,cw,ch, 0xFF05060A);
            // Every third row gets a faint translucent line, giving a scanline look.
            for (int yy=0; yy<ch; yy+=3) g.fill(0,yy,cw,yy+1, 0x14000000);
            Font cf = Minecraft.getInstance().font;
            if (cf != null) {
                String l1="REALLOCATING MEMORY", l2="rebuilding world textures";
                // Cycles through 0 to 3 dots, changing every 300 ms.
                int dots=(int)((System.currentTimeMillis()/300)%4);
                StringBuilder d=new StringBuilder(); for(int i=0;i<dots;i++) d.append('.');
                g.text(cf,l1,(cw-cf.width(l1))/2, ch/2-14, 0xFFB0202A);
                // Centering uses the width with three dots, so the text does not shift as dots are
                // added.
                g.text(cf,l2+d,(cw-cf.width(l2+"..."))/2, ch/2+2, 0xFF7A8088);
            }
            return;
        }

        if (flashTicks <= 0 && errorTicks <= 0) return;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // The flash switches every 8 ticks: from 45, ticks 45 to 40 are clear (45/8 = 5, odd), 39
        // to 32 black, 31 to 24 clear.
        if (flashTicks > 0 && (flashTicks / 8) % 2 == 0) g.fill(0, 0, w, h, 0xFF000000);

        if (errorTicks > 0) {
            Font font = Minecraft.getInstance().font;
            if (font == null) return;
            String[] lines = {
                "\u2588 RESOURCE PACK REJECTED \u2588",
                "integrity violation: external textures",
                "the world will be seen AS IT IS",
                "0xRPK_DENIED",
                "reverting to original textures..."
            };
            int boxW = 320;
            // Five lines give a box 5 * 12 + 16 = 76 pixels tall, with an 8-pixel margin above and
            // below.
            int boxH = lines.length * 12 + 16;
            int x = (w - boxW) / 2;
            int y = (h - boxH) / 2;
            g.fill(x, y, x + boxW, y + boxH, 0xE0200000);
            int ty = y + 8;
            for (int i = 0; i < lines.length; i++) {
                int color = (i == 0) ? 0xFFFF3030 : 0xFFE0A0A0;
                g.text(font, lines[i], x + 12, ty, color);
                ty += 12;
            }
            // From the second attempt an extra line is drawn 4 pixels below the last message line.
            if (attempts >= 2) g.text(font, "I told you not to look away", x + 12, ty + 4, 0xFFFF3030);
        }
    }
}
