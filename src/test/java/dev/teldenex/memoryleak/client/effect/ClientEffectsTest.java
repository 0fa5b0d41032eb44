package dev.teldenex.memoryleak.client.effect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.client.MemoryLeakClient;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Client jobs: screenshots, F3, ghost dossier, phantom skin, world warp, sky glitch. */
@ExtendWith(InGame.class)
class ClientEffectsTest {
    private MinecraftServer server;

    private Minecraft start(String world, int integrity) throws Exception {
        server = TestGame.start(world);
        Minecraft client = TestGame.client(server);
        TestGame.command(server, "ml code 1931");
        TestGame.command(server, "ml integrity " + integrity);
        // 21 ticks after the integrity change before any client effect is tested.
        TestGame.tick(client, 21);
        return client;
    }

    private void end() {
        MemoryLeakClient.integrity = 100f;   // as the next sync from a healthy world
        server.stopServer();   // the player leaves: dev mode ends
    }

    /** Whether the text shows in one of the next frames (the dossier glitches a line now and then). */
    private static boolean shows(Minecraft client, String text) {
        // Checks and then ticks once, for up to 20 frames.
        for (int i = 0; i < 20; i++, TestGame.tick(client, 1)) if (client.lastFrameText().contains(text)) return true;
        return false;
    }

    /** Saves a (black) screenshot into the folder whole, as one new file; its bytes. */
    private static byte[] screenshot(Path file) throws Exception {
        // Written as a .part sibling and moved atomically, so a folder watcher only ever sees the
        // complete PNG appear.
        Path part = file.resolveSibling(file.getFileName() + ".part");
        // Every call writes the same blank 64x48 image. The width of 64 is checked later to show a
        // corrupted file still decodes.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", part.toFile());
        byte[] bytes = Files.readAllBytes(part);
        Files.move(part, file, StandardCopyOption.ATOMIC_MOVE);
        return bytes;
    }

    /** The first of the screenshots that no longer holds what was written, within n tenths of a second; or null. */
    private static Path changed(List<Path> shots, byte[] written, int n) throws Exception {
        // Polls every 100 ms, so n = 20 is two seconds and n = 600 is a minute.
        for (int i = 0; i < n; i++, Thread.sleep(100)) {
            for (Path shot : shots) if (!Arrays.equals(written, Files.readAllBytes(shot))) return shot;
        }
        return null;
    }

    /** The watcher takes screenshots one by one in order: once it writes a newer one, it is done with the older. */
    private static void watcherDone(Path dir) throws Exception {
        // Timestamped so each call creates a file the watcher has not seen yet.
        Path newer = dir.resolve("newer-" + System.nanoTime() + ".png");
        // Relies on integrity still being low, so the watcher changes this file too. A changed
        // newer file means it is past the older ones.
        assertNotNull(changed(List.of(newer), screenshot(newer), 600), "the watcher took a minute and more");
    }

    @Test
    void newScreenshotsAreCorruptedOnceAtLowIntegrity() throws Exception {
        Path dir = FabricLoader.getInstance().getGameDir().resolve("screenshots");
        Minecraft client = start("screenshots", 20);
        try {
            // the watcher may not watch yet: a new screenshot every two seconds until it corrupts one
            List<Path> shots = new ArrayList<>();
            Path low = null;
            byte[] written = null;
            // Up to 30 tries of two seconds each, a minute in all. Each try also rechecks every
            // earlier screenshot.
            for (int i = 0; i < 30 && low == null; i++) {
                shots.add(dir.resolve("low-" + System.nanoTime() + ".png"));
                written = screenshot(shots.get(i));
                low = changed(shots, written, 20);
            }
            assertNotNull(low, "no screenshot corrupted in a minute");
            // Waits until the watcher is past this file, so the bytes read next are its finished
            // corruption.
            watcherDone(dir);
            byte[] corrupted = Files.readAllBytes(low);
            assertEquals(64, ImageIO.read(low.toFile()).getWidth(), "still the PNG");
            // The watcher gets another full pass. Unchanged bytes afterwards show that each file
            // is corrupted only once.
            watcherDone(dir);
            assertArrayEquals(corrupted, Files.readAllBytes(low), "corrupted once, not again and again");

            TestGame.command(server, "ml integrity 100");
            TestGame.tick(client, 21);
            Path healthy = dir.resolve("healthy-" + System.nanoTime() + ".png");
            screenshot(healthy);
            Thread.sleep(500);   // integrity stays high: a watcher slower than this finds it later, still healthy
            // written serves as the expected bytes because every screenshot() writes the same
            // blank image. This relies on the PNG encoding coming out the same each time.
            assertArrayEquals(written, Files.readAllBytes(healthy), "untouched at full integrity");
        } finally {
            end();
        }
    }

    @Test
    void f3LinesDegradeBelowSixtyIntegrity() throws Exception {
        Minecraft client = start("f3", 70);
        try {
            client.toggleDebugScreen();
            TestGame.tick(client, 1);
            // At integrity 70 the plain Mem line still shows.
            assertTrue(client.lastFrameText().stream().anyMatch(l -> l.startsWith("Mem: ")));
            TestGame.command(server, "ml integrity 30");
            TestGame.tick(client, 21);
            List<String> f3 = client.lastFrameText();
            // At integrity 30 the Mem line is drawn in red (section sign plus c) and reads 90 to
            // 99% of 65536MB.
            assertTrue(f3.stream().anyMatch(l -> l.matches("\u00A7cMem: 9\\d% \\d+/65536MB")), f3::toString);
            assertFalse(f3.stream().anyMatch(l -> l.startsWith("Mem: ")));
        } finally {
            end();
        }
    }

    @Test
    void ghostBrowserOpensTheDossierOfThePlayer() throws Exception {
        Minecraft client = start("dossier", 100);
        try {
            TestGame.command(server, "tp 10 70 -5");
            TestGame.command(server, "ml client 10");
            TestGame.tick(client, 1);
            assertTrue(shows(client, "subject   : Player"));
            assertTrue(shows(client, "last signal location : 10, 70, -5"));
        } finally {
            end();
        }
    }

    @Test
    void phantomInTheTabListWearsTheNullSkin() throws Exception {
        Minecraft client = start("phantom-skin", 100);
        try {
            TestGame.command(server, "ml phantomtab Player");   // a phantom named as the player, then the player quits
            client.openPauseScreen();
            assertTrue(client.pressButton("Save and Quit to Title"));
            client.tick();
            client.joinSingleplayer();   // the phantom is left behind with its world
            server = client.getSingleplayerServer();
            // The rejoined world runs on a new server, so the code command is sent again to that
            // server.
            TestGame.command(server, "ml code 1931");
            TestGame.command(server, "ml phantomtab behind_you");
            client.toggleTabList();
            TestGame.tick(client, 1);
            List<String> tab = client.lastFrameText();
            assertTrue(tab.contains("behind_you [skin memoryleak:textures/entity/null_hostile.png]"), tab::toString);
            // Only the phantom wears the null skin. The real player keeps the default one.
            assertTrue(tab.contains("Player [skin minecraft:textures/entity/player/wide/steve.png]"), tab::toString);
        } finally {
            end();
        }
    }

    @Test
    void worldWarpNudgesVideoOptionsAndRestoresThemOnLeaving() throws Exception {
        Minecraft client = start("world-warp", 100);
        try {
            client.options.fov().set(80);   // the player's own change, after the first ticks
            TestGame.command(server, "ml integrity 28");
            // The baseline is read after the player's change, so leaving must give back 80, not
            // the value from before it.
            int fov = client.options.fov().get();
            double gamma = client.options.gamma().get();
            // Ticks up to 5000 times until the warp first moves the FOV.
            for (int i = 0; i < 5000 && client.options.fov().get() == fov; i++) TestGame.tick(client, 1);
            assertTrue(client.options.fov().get() > fov);
            assertTrue(client.options.gamma().get() < gamma);
            client.openPauseScreen();
            assertTrue(client.pressButton("Save and Quit to Title"));
            client.tick();
            assertEquals(fov, client.options.fov().get());
            assertEquals(gamma, client.options.gamma().get());
        } finally {
            end();
        }
    }

    @Test
    void skyGlitchBandGrowsWhenLookingUp() throws Exception {
        Minecraft client = start("sky-glitch", 100);
        try {
            TestGame.command(server, "ml client 21");
            TestGame.tick(client, 1);
            client.player.setXRot(0f);   // level: the horizon in the middle
            client.renderFrame();
            int level = fills(client);
            client.player.setXRot(-30f);   // looking up: more sky, the band reaches past the middle
            client.renderFrame();
            assertTrue(fills(client) > level + 60, level + " " + client.lastFrameDrawn());
        } finally {
            end();
        }
    }

    private static int fills(Minecraft client) {
        for (String line : client.lastFrameDrawn()) {
            // 10 is the length of "gui fills ".
            if (line.startsWith("gui fills ")) return Integer.parseInt(line.substring(10));
        }
        throw new AssertionError(client.lastFrameDrawn().toString());
    }
}
