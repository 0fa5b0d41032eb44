/*
 * Checks the client's guard over resource packs. A pack the player picked in options.txt is
 * dropped at startup, with a rejection banner and a static sound. The classic programmer_art pack
 * is switched on at integrity 30 and off again at 60. Repeated client action 1 ends in a lockout
 * that leaves the world and refuses to rejoin. The pack folder and options file are written into
 * the game directory before the world starts, and removed in finally after integrity is reset.
 */
package dev.teldenex.memoryleak.client.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.client.MemoryLeakClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class ResourcePackGuardTest {

    private static void tickUntil(Minecraft client, BooleanSupplier done) {
        // Ticks one at a time, up to 40 ticks, stopping once the condition holds. The assert after
        // the loop makes a condition that is never met fail the test instead of looping on.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) TestGame.tick(client, 1);
        assertTrue(done.getAsBoolean());
    }

    /** Fills of one frame of the loading overlay. */
    private static int loadingOverlayFills(Minecraft client) {
        // Renders one overlay frame into a fresh extractor and returns how many fills it recorded.
        // Comparing two such counts shows whether a reload drew an extra fill.
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(client);
        client.getOverlay().extractRenderState(frame, 0, 0, 0f);
        return frame.fillCount();
    }

    @Test
    void foreignPackIsRejectedClassicPackFollowsIntegrityAndRepeatsLockYouOut() throws Exception {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        Path pack = gameDir.resolve("resourcepacks/foreign"), options = gameDir.resolve("options.txt");
        Files.createDirectories(pack);
        // Written before the world starts, so the client loads this pack list at launch.
        Files.writeString(options, "resourcePacks:[\"vanilla\",\"file/foreign\"]\n");   // the player's pick
        MinecraftServer server = TestGame.start("pack-guard");
        Minecraft client = TestGame.client(server);
        PackRepository repo = client.getResourcePackRepository();
        try {
            TestGame.tick(client, 1);
            // After one tick only vanilla remains selected: file/foreign was dropped.
            assertEquals(List.of("vanilla"), List.copyOf(repo.getSelectedIds()));
            assertTrue(client.lastFrameText().contains("\u2588 RESOURCE PACK REJECTED \u2588"));
            assertTrue(client.soundsPlayed().contains("memoryleak:glitch.static 6.00 0.50 -> assets/memoryleak/sounds/placeholder.ogg"));
            // Baseline fill count for a reload without the mask, compared at integrity 30 below.
            int plainReload = loadingOverlayFills(client);
            TestGame.tick(client, 12);

            TestGame.command(server, "ml code 1931");
            TestGame.command(server, "ml integrity 30");
            // At integrity 30 programmer_art must be selected within 40 ticks. At 60 it must be
            // deselected within 40 more.
            tickUntil(client, () -> repo.getSelectedIds().contains("programmer_art"));
            assertTrue(client.lastFrameText().contains("REALLOCATING MEMORY"));
            // Exactly one fill more than the plain reload.
            assertEquals(plainReload + 1, loadingOverlayFills(client), "the swap mask covers the loading screen");
            TestGame.command(server, "ml integrity 60");
            tickUntil(client, () -> !repo.getSelectedIds().contains("programmer_art"));

            for (int attempt = 1; attempt <= 4; attempt++) {   // the first one, at full integrity, was forgiven
                TestGame.command(server, "ml client 1");
                TestGame.tick(client, 1);
            }
            // After the four requests the client has no level, and the frame shows the resting
            // message.
            assertNull(client.level);
            assertTrue(client.lastFrameText().contains("The world is resting. Wait."));
            // Rejoining during the lockout is refused: the level stays null.
            client.joinSingleplayer();
            TestGame.tick(client, 1);
            assertNull(client.level, "locked out: back to the title");
        } finally {
            MemoryLeakClient.integrity = 100f;   // as a sync at full integrity: ends the lockout
            // One client tick applies the reset before the test files are deleted.
            client.tick();
            Files.delete(pack);
            Files.delete(options);
            // Disconnects only while a singleplayer server is still attached, since the lockout
            // may already have left the world.
            if (client.getSingleplayerServer() != null) client.disconnect(null, false);
        }
    }
}
