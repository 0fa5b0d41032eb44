/*
 * Draws a full-screen fake crash report and, after a delay, one clickable button that either
 * closes the screen or saves the game and exits. The constructors choose the report lines: a
 * caller-supplied array, one of the static report builders, or a clamped index into DEATH_ERRORS.
 * init pauses the game and plays a sound. tick counts up to REVEAL_AT and then sets revealed. Once
 * revealed, extractRenderState draws the button and stores its position, and mouseClicked tests
 * clicks against that stored position before calling pressButton. The exiting flag keeps the
 * shutdown path from running twice.
 */
package dev.teldenex.memoryleak.client.effect;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModSounds;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Fake crash report screen.
 *
 * <p>Shows a crash report (the given lines, or a death-error report of one of
 * four types) on a black background. After a delay a button appears: with
 * {@code realExit} it is [FORCE SHUTDOWN], which saves the integrated server
 * (if any) and exits the process; otherwise it is [RESUME], which returns the
 * player to the game.</p>
 */
public final class FakeCrashScreen extends Screen {

    /**
     * Shared by all instances, and only randomDeathErrorType draws from it.
     */
    private static final Random RNG = new Random();

    /** Death-error reports, one per type (0..3). */
    private static final String[][] DEATH_ERRORS = {
        {
            "---- Minecraft Crash Report ----",
            "// You died. The world did not.",
            "",
            "java.lang.OutOfMemoryError: Java heap space",
            "        at net.minecraft.world.entity.player.Player.die()",
            "        at net.minecraft.server.level.ServerPlayer.die()",
            "Caused by: memory of your death could not be released",
        },
        {
            "---- Minecraft Crash Report ----",
            "// Again. And again. And again.",
            "",
            "java.lang.StackOverflowError",
            "        at net.minecraft.server.players.PlayerList.respawn()",
            "        at net.minecraft.server.players.PlayerList.respawn()",
            "        at net.minecraft.server.players.PlayerList.respawn()",
        },
        {
            "---- Minecraft Crash Report ----",
            "// Who are you?",
            "",
            "java.lang.NullPointerException: Cannot invoke \"Player.getName()\" because \"player\" is null",
            "        at net.minecraft.client.gui.Gui.extractRenderState()",
            "        at net.minecraft.client.Minecraft.runTick()",
            "Caused by: the player entity was collected",
        },
        {
            "---- Minecraft Crash Report ----",
            "// It remembers where you fell.",
            "",
            "java.lang.IllegalStateException: Entity is already tracked (death #?)",
            "        at net.minecraft.server.level.ServerLevel.addFreshEntity()",
            "        at net.minecraft.world.level.Level.tick()",
            "Caused by: a ghost with your name",
        },
    };

    /**
     * Kept as given, without copying; for the type constructor this is the shared DEATH_ERRORS row
     * itself.
     */
    private final String[] lines;
    /**
     * Chooses the button's label and action, and whether ESC may close the screen.
     */
    private final boolean realExit;

    /**
     * Counts the ticks this screen has received; tick() compares it with REVEAL_AT.
     */
    private int ticks = 0;
    /**
     * Once true it stays true, and it gates both drawing the button and accepting clicks on it.
     */
    private boolean revealed = false;
    /** Set once the real shutdown has started, so it runs only once. */
    private boolean exiting = false;

    /** Delay in ticks before the button is revealed (5 sec). */
    private static final int REVEAL_AT = 100;

    /** Button geometry, updated on render for click hit-testing. */
    private int btnX = 0;
    /**
     * Clicks use the values written by the last frame that drew the button; before that frame both
     * are still 0.
     */
    private int btnY = 0;
    /**
     * Drawing and hit-testing share these sizes, so the clickable area matches the drawn 200 by 22
     * box.
     */
    private static final int BTN_W = 200;
    private static final int BTN_H = 22;

    /** Critical-integrity scare: a random death error, exiting for real when the real-exit toggle is on. */
    public FakeCrashScreen() {
        // The config is read once here, so changing the real-exit toggle later does not affect a
        // screen that is already open.
        this(randomDeathErrorType(), MemoryLeakConfig.get().metaFakeCrashRealExit);
    }

    public FakeCrashScreen(int type, boolean realExit) {
        // Out-of-range types are clamped instead of throwing: with four reports, -3 becomes 0 and
        // 9 becomes 3.
        this(DEATH_ERRORS[Math.max(0, Math.min(DEATH_ERRORS.length - 1, type))], realExit);
    }

    public FakeCrashScreen(String[] reportLines, boolean realExit) {
        // The title goes to Screen; extractRenderState below never draws it.
        super(Component.literal("Minecraft crashed"));
        this.lines = reportLines;
        this.realExit = realExit;
    }

    public static int randomDeathErrorType() {
        // The bound is the report count, so the result is always a valid index, 0..3, and needs no
        // clamping.
        return RNG.nextInt(DEATH_ERRORS.length);
    }

    public static String[] garbageCollectorReport() {
        // Each call builds a new array, so no two screens share these lines.
        return new String[] {
            "#",
            "# A fatal error has been detected by the Java Runtime Environment:",
            "#",
            "#  java.lang.OutOfMemoryError: GC overhead limit exceeded",
            "#  The garbage collector could not free the world's memories.",
            "#",
            "# Problematic frame:",
            "# J  net.minecraft.world.level.Level.remember()",
        };
    }

    public static String[] heapHoldReport() {
        // The final line starts with '>', so it is drawn in red like the exception lines.
        return new String[] {
            "Exception in thread \"Render thread\" java.lang.OutOfMemoryError: Java heap space",
            "        at dev.teldenex.memoryleak.Heap.hold(Heap.java)",
            "        at net.minecraft.client.Minecraft.stop(Minecraft.java)",
            "Caused by: the heap is held. You cannot leave yet.",
            "",
            "> 100% OF HEAP RETAINED",
        };
    }

    public static String[] concurrentRitualReport() {
        // The blank lines stay grey and only add spacing between the red lines.
        return new String[] {
            "---- Minecraft Crash Report ----",
            "// Two rituals, one world.",
            "",
            "java.util.ConcurrentModificationException: ritual already in progress",
            "        at dev.teldenex.memoryleak.ritual.RitualManager.tick(RitualManager.java)",
            "        at net.minecraft.server.MinecraftServer.tickServer(MinecraftServer.java)",
            "",
            "> INTEGRITY RESTORE ABORTED",
        };
    }

    @Override
    protected void init() {
        Minecraft mc = this.minecraft;
        // Both the pause and the sound are skipped when no client is attached.
        if (mc != null) {
            mc.pauseGame(true);
            try {
                // Failures while playing the sound are swallowed, so a missing sound cannot stop
                // the screen from opening.
                mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.CRASH_GLITCH_EXPLOSION, 1.0F, 1.0F));
            } catch (Throwable ignored) { }
        }
    }

    /** Only a screen that lets the player back closes on ESC. */
    @Override
    public boolean shouldCloseOnEsc() {
        return !this.realExit;
    }

    @Override
    public boolean isPauseScreen() {
        // As a pause screen it keeps single-player paused while the report is up.
        return true;
    }

    @Override
    public void tick() {
        this.ticks++;
        // The reveal happens on the 100th tick, once; later ticks skip the comparison because
        // revealed is already true.
        if (!this.revealed && this.ticks >= REVEAL_AT) {
            this.revealed = true;
        }
    }

    /** Real exit saves the integrated server first, like {@link VoidCrashScreen}; otherwise back to the game. */
    private void pressButton() {
        Minecraft mc = this.minecraft;
        // Resume only closes the screen and sets no flag.
        if (!this.realExit) {
            if (mc != null) mc.setScreen(null);
            return;
        }
        // exiting is set before the save starts, so a second click during the save returns here;
        // mouseClicked also checks it.
        if (this.exiting) return;
        this.exiting = true;
        try {
            if (mc != null && mc.hasSingleplayerServer()) {
                MinecraftServer server = mc.getSingleplayerServer();
                // executeBlocking runs the save on the server thread and waits for it, so the exit
                // comes only after the save returns.
                if (server != null) server.executeBlocking(() -> server.saveEverything(true, true, true));
            }
        } catch (Throwable ignored) { }
        // Any save failure was swallowed above, so the process exits with status 0 whether or not
        // the save succeeded.
        System.exit(0);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // The bounds are inclusive, so a click at exactly btnX + 200 still counts; a handled click
        // returns true and skips Screen's own handling.
        if (this.revealed && !this.exiting && mouseX >= btnX && mouseX <= btnX + BTN_W
            && mouseY >= btnY && mouseY <= btnY + BTN_H) {
            pressButton();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // An opaque black fill covers the whole screen every frame and hides the world behind it.
        g.fill(0, 0, this.width, this.height, 0xFF000000);
        Font f = this.font;

        // Centres the block of lines at 11 pixels per line, but never higher than y 8: on a screen
        // 240 high, 8 lines start at 120 - 44 = 76, while 30 lines give 120 - 165, which is
        // clamped to 8.
        int y = Math.max(8, this.height / 2 - (this.lines.length * 11) / 2);
        for (String line : this.lines) {
            // Text matches turn a line red, so '#  java.lang.OutOfMemoryError: ...' is red because
            // it contains 'Error'.
            boolean error = line.contains("Exception") || line.contains("Error") || line.startsWith("Caused by")
                || line.startsWith(">");
            g.text(f, line, 16, y, error ? 0xFFFF3030 : 0xFFB0B0B0);
            y += 11;
        }

        // The button is laid out again every frame, so it follows window resizes; the font is
        // needed to measure the label.
        if (this.revealed && f != null) {
            // Centred horizontally: on a screen 427 wide, btnX = (427 - 200) / 2 = 113.
            this.btnX = (this.width - BTN_W) / 2;
            this.btnY = this.height - 70;
            g.fill(this.btnX, this.btnY, this.btnX + BTN_W, this.btnY + BTN_H, 0xFF300000);
            // Two one-pixel red lines mark the top and bottom edges of the dark red box.
            g.fill(this.btnX, this.btnY, this.btnX + BTN_W, this.btnY + 1, 0xFFFF3030);
            g.fill(this.btnX, this.btnY + BTN_H - 1, this.btnX + BTN_W, this.btnY + BTN_H, 0xFFFF3030);
            String label = this.realExit ? "[FORCE SHUTDOWN]" : "[RESUME]";
            int tw = f.width(label);
            // The label is centred by its measured width, and the offset of 7 places it vertically
            // inside the 22-pixel box.
            g.text(f, label, this.btnX + (BTN_W - tw) / 2, this.btnY + 7, 0xFFFF6060);
        }
    }
}
