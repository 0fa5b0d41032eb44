/*
 * Calls four public entry points directly and checks their output in one game. A house built from
 * Random(7) must keep every offset inside its x and z size, and its highest offset must reach the
 * top layer. Placing an unknown template must return false and leave air. Two overlays are
 * rendered into fresh GuiGraphicsExtractor frames: with no screen and no F3 nothing is recorded,
 * and after opening the pause screen and toggling F3 one texture blit and some text lines are.
 */
package dev.teldenex.memoryleak.meta;

import static org.junit.jupiter.api.Assertions.*;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.client.effect.DebugScreenCover;
import dev.teldenex.memoryleak.client.effect.StaticMenuBackground;

import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Public calls that nothing in the mod calls: RuinedHouses, StructureSpawner, StaticMenuBackground, DebugScreenCover. */
@ExtendWith(InGame.class)
class UncalledPublicsTest {

    @Test
    void housesFitTheirBoxNoTemplatePlacesNothingAndOverlaysDrawOnlyWhenShown() throws Exception {
        MinecraftServer server = TestGame.start("uncalled");
        // A fixed seed makes the layout the same on every run.
        CrossSaveImport.Fragment house = RuinedHouses.build(new Random(7));
        int top = 0;
        for (BlockPos p : house.offsets) {
            assertTrue(p.getX() >= 0 && p.getX() < house.sizeX && p.getZ() >= 0 && p.getZ() < house.sizeZ, p.toString());
            top = Math.max(top, p.getY());
        }
        // top starts at 0 and keeps the highest y, so it must equal sizeY - 1.
        assertEquals(house.sizeY - 1, top, "the roof closes the box");
        BlockPos at = new BlockPos(5, 65, 0);
        assertFalse(StructureSpawner.place(server.overworld(), at, "no_such_house"));
        assertTrue(server.overworld().getBlockState(at).isAir());

        Minecraft client = TestGame.client(server);
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(client);
        StaticMenuBackground.render(frame);
        DebugScreenCover.render(frame);
        assertTrue(frame.blits().isEmpty() && frame.texts().isEmpty(), "no screen and no F3: nothing drawn");
        client.openPauseScreen();
        client.toggleDebugScreen();
        // A new frame, so its recorded blits and texts start empty after the pause screen and F3
        // are turned on.
        frame = new GuiGraphicsExtractor(client);
        StaticMenuBackground.render(frame);
        // Exactly one blit, the mod's title background texture.
        assertEquals(List.of(MemoryLeak.id("textures/gui/title/background.png")), frame.blits());
        DebugScreenCover.render(frame);
        assertFalse(frame.texts().isEmpty(), "F3 on: the cover draws its lines");
        server.stopServer();
    }
}
