package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Fake "system crash" screen.
 *
 * <p>Shows a fake JVM crash dump on a black background. After a delay a
 * [FORCE SHUTDOWN] button appears, which saves the integrated server (if any)
 * and exits the process.</p>
 */
public final class VoidCrashScreen extends Screen {

    private int ticks = 0;

    /** Whether the shutdown button has been revealed (after {@link #REVEAL_AT} ticks). */
    private boolean revealed = false;

    /**
     * Set once {@link #forceShutdown()} has started, so the shutdown runs only
     * once. ESC is blocked, so the player has to press the button.
     */
    private boolean exiting = false;

    /** Delay in ticks before the button is revealed (10 sec). */
    private static final int REVEAL_AT = 200;

    /** Button geometry, updated on render for click hit-testing. */
    private int btnX = 0;
    private int btnY = 0;
    private static final int BTN_W = 200;
    private static final int BTN_H = 22;

    /** Fake JVM crash log. */
    private static final String[] LINES = {
        "Exception in thread \"main\" java.lang.IllegalMonitorStateException",
        "        at net.minecraft.world.World.tick()",
        "        at net.minecraft.server.MinecraftServer.tick()",
        "        at net.minecraft.server.MinecraftServer.run()",
        "Caused by: the.void.is.watching.you",
        "        at ... no further information",
        "",
        "> WORLD STATE: MONITORING",
        "> DO NOT CLOSE THIS WINDOW",
    };

    public VoidCrashScreen() {
        super(Component.literal("THE VOID HAS NO BOTTOM"));
    }

    @Override
    protected void init() {
        Minecraft mc = this.minecraft;
        if (mc != null) {
            // Pauses the game while the screen is open. isPauseScreen also returns true.
            mc.pauseGame(true);

            // A failure to play the sound is swallowed so it can never stop the screen from
            // opening.
            try {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.CRASH_GLITCH_EXPLOSION, 1.0F, 1.0F));
            } catch (Throwable ignored) { }
        }
    }

    /** ESC does not close this screen. The only exit is the [FORCE SHUTDOWN] button. */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /** Mark as pause-screen for Minecraft internals. */
    @Override
    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void tick() {
        this.ticks++;
        if (!this.revealed && this.ticks >= REVEAL_AT) {
            this.revealed = true;
        }
    }

    /**
     * Real shutdown. For a singleplayer with an integrated server, we
     * synchronously save worlds BEFORE killing the process.
     */
    private void forceShutdown() {
        // A second click while the save is still running must not start a second save-and-exit.
        if (this.exiting) return;
        this.exiting = true;
        Minecraft mc = this.minecraft;
        try {
            if (mc != null && mc.hasSingleplayerServer()) {
                MinecraftServer server = mc.getSingleplayerServer();
                if (server != null) {

                    // executeBlocking runs the save on the server thread and waits for it, so the
                    // world is written before System.exit ends the process.
                    server.executeBlocking(() -> server.saveEverything(true, true, true));
                }
            }
        } catch (Throwable ignored) { }
        // Reached even if the save throws, because every Throwable above is swallowed. Pressing
        // the button therefore always ends the process.
        System.exit(0);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();

        // The click only counts after the reveal and inside the box last drawn, edges included.
        // The box is 200x22 at btnX/btnY.
        if (this.revealed && !this.exiting && mouseX >= btnX && mouseX <= btnX + BTN_W
            && mouseY >= btnY && mouseY <= btnY + BTN_H) {
            forceShutdown();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {

        g.fill(0, 0, this.width, this.height, 0xFF000000);

        Font f = this.font;

        // Centres the block of 11px lines vertically, but never above y=8. Example: 9 lines at
        // height 240 gives 120 - 99/2 = 71.
        int y = Math.max(8, this.height / 2 - (LINES.length * 11) / 2);
        for (String line : LINES) {
            int color = (line.startsWith("Exception") || line.startsWith("Caused by")
                || line.startsWith("> DO NOT")) ? 0xFFFF3030 : 0xFFB0B0B0;
            g.text(f, line, 16, y, color);
            y += 11;
        }

        if (this.revealed && f != null) {
            // Stored here so mouseClicked hit-tests the box at its current position after a
            // resize.
            this.btnX = (this.width - BTN_W) / 2;
            this.btnY = this.height - 70;

            g.fill(this.btnX, this.btnY, this.btnX + BTN_W, this.btnY + BTN_H, 0xFF300000);

            g.fill(this.btnX, this.btnY, this.btnX + BTN_W, this.btnY + 1, 0xFFFF3030);
            g.fill(this.btnX, this.btnY + BTN_H - 1, this.btnX + BTN_W, this.btnY + BTN_H, 0xFFFF3030);

            String label = "[FORCE SHUTDOWN]";
            int tw = f.width(label);
            // Centred horizontally. Example: a label 96px wide starts at btnX + (200 - 96) / 2 =
            // btnX + 52.
            g.text(f, label, this.btnX + (BTN_W - tw) / 2, this.btnY + 7, 0xFFFF6060);
        }
    }
}
