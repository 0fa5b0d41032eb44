/*
 * Drives the fake crash screens and the low-integrity menu traps through a running client. Each
 * test starts its own world, attaches the client and enters `ml code 1931` to reach the dev
 * subcommands. It then issues `ml` commands and advances client ticks, and checks which screen is
 * open and what text the last rendered frame holds. Both tests change chances on the shared
 * MemoryLeakConfig singleton mid-test and set them back to 0.34 and 0.3 afterwards, outside any
 * finally block.
 */
package dev.teldenex.memoryleak.client.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class FakeCrashScreenTest {
    /** Runs the command and shows, the next tick, the crash screen it opened with the line in its report. */
    private static void show(MinecraftServer server, Minecraft mc, String command, String line) {
        // The command must return 1. The screen is checked only after one client tick, so the
        // command's effect has reached the client before `mc.screen` is read.
        assertEquals(1, TestGame.command(server, command));
        TestGame.tick(mc, 1);
        assertInstanceOf(FakeCrashScreen.class, mc.screen);
        // Prints every frame line indented under a header, so the test log shows the whole report
        // even when the check below passes.
        System.out.println("FakeCrashScreen:\n  " + String.join("\n  ", mc.lastFrameText()));
        // The frame text is passed as the failure message, so a mismatch shows what was actually
        // drawn instead of just "expected true".
        assertTrue(mc.lastFrameText().contains(line), mc.lastFrameText().toString());
    }

    /** The client actions' reports and [RESUME]; void, finale and death crashes. */
    @Test
    void crashScreensShowTheirReports() throws Exception {
        MinecraftServer server = TestGame.start("crash");
        MemoryLeakConfig cfg = MemoryLeakConfig.get();   // the one the start loaded
        Minecraft mc = TestGame.client(server);
        // Unlocks the dev subcommands used below. Its result is not asserted here.
        TestGame.command(server, "ml code 1931");
        show(server, mc, "ml client 6 1", "> 100% OF HEAP RETAINED");
        show(server, mc, "ml client 8", "> INTEGRITY RESTORE ABORTED");
        show(server, mc, "ml client 0 2", "// Who are you?");
        // [RESUME] is pressed only after 100 ticks. Afterwards `mc.screen` must be null, so the
        // button closes the crash screen without opening another.
        TestGame.tick(mc, 100);
        assertTrue(mc.pressButton("[RESUME]"));
        assertNull(mc.screen);
        // Client action 2 opens a VoidCrashScreen, a separate class from the FakeCrashScreen the
        // other actions open.
        TestGame.command(server, "ml client 2");
        TestGame.tick(mc, 1);
        assertInstanceOf(VoidCrashScreen.class, mc.screen);
        TestGame.command(server, "ml overflow");
        TestGame.tick(mc, 1);
        assertTrue(mc.lastFrameText().contains("#  java.lang.OutOfMemoryError: GC overhead limit exceeded"));
        // Closes the overflow screen by hand, so the FakeCrashScreen checked after the kill must
        // come from the death.
        mc.setScreen(null);
        // Chance 1.0 makes the meta crash certain for the kill below, so the run is repeatable. It
        // is put back to 0.34 only after the two ticks in which the kill is handled.
        cfg.metaCrashOnDeathChance = 1.0;
        TestGame.command(server, "ml integrity 20");
        TestGame.tick(mc, 21);
        TestGame.command(server, "kill");
        TestGame.tick(mc, 2);
        cfg.metaCrashOnDeathChance = 0.34;
        assertInstanceOf(FakeCrashScreen.class, mc.screen);
        assertTrue(mc.lastFrameText().contains("---- Minecraft Crash Report ----"), mc.lastFrameText().toString());
        // Escape leaves this death crash, unlike the title's quit crash in the other test.
        assertTrue(mc.pressEscape());
        TestGame.command(server, "ml off");
        server.stopServer();
    }

    /** Low integrity: quit crashes or refuses, buttons drift, the title lies, the menu song warps. */
    @Test
    void lowIntegrityMenusTrapTheQuitButton() throws Exception {
        MinecraftServer server = TestGame.start("menus");
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        Minecraft mc = TestGame.client(server);
        TestGame.command(server, "ml code 1931");
        TestGame.command(server, "ml integrity 20");
        TestGame.tick(mc, 21);
        // With the inactive chance at 0, the Quit press below crashes instead of refusing.
        cfg.quitInactiveChance = 0.0;
        mc.openTitleScreen();
        // Takes the title screen's first child as the button to watch. The cast assumes that child
        // is a widget.
        AbstractWidget first = (AbstractWidget) mc.screen.children().get(0);
        int x = first.getX(), y = first.getY();
        TestGame.tick(mc, 30);
        // Either coordinate changing within the 30 ticks counts as drift.
        assertTrue(first.getX() != x || first.getY() != y, "buttons drift");
        assertTrue(mc.pressButton("Quit Game"));
        assertInstanceOf(FakeCrashScreen.class, mc.screen);
        assertFalse(mc.pressEscape(), "the title's quit crash exits for real: no way back");
        // With the chance at 1.0, Quit is inactive: the press returns false and the frame shows
        // the refusal line. The tick lets the reopened title screen render first.
        cfg.quitInactiveChance = 1.0;
        mc.openTitleScreen();
        TestGame.tick(mc, 1);
        cfg.quitInactiveChance = 0.3;
        assertFalse(mc.pressButton("Quit Game"));
        assertTrue(mc.lastFrameText().contains("\u2588\u2588\u2588\u2588 \u2014 will not release"));

        // Saves the window title, so the test can check that client action 3 changes it and that
        // the original comes back within 120 ticks.
        String title = mc.getWindow().getTitle();
        TestGame.command(server, "ml client 3");
        TestGame.tick(mc, 1);
        assertNotEquals(title, mc.getWindow().getTitle());
        TestGame.tick(mc, 120);
        assertEquals(title, mc.getWindow().getTitle());
        TestGame.command(server, "ml off");
        mc.disconnect(null, false);
    }
}
