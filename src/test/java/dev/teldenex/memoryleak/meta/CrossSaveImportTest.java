/*
 * Checks that CrossSaveImport reads blocks out of another world's save folder. For a save with
 * nothing written yet it returns null. After that world is furnished and stopped, a second world
 * extracts a non-empty fragment from the same folder whose states include the planks and the
 * chest.
 */
package dev.teldenex.memoryleak.meta;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;

import java.io.File;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class CrossSaveImportTest {

    @Test
    void extractsAFurnishedChunkAndNothingWithoutRegions() throws Exception {
        MinecraftServer other = TestGame.start("cross-save-other");
        // Takes the save folder before stopping; the path is reused by the second world after the
        // first one is gone.
        File save = other.getWorldPath(LevelResource.ROOT).toFile();
        assertNull(CrossSaveImport.extractNearOrigin(other, save));   // nothing saved yet

        // Another save: three courses of oak planks over a chunk and a chest on top, saved when it closes.
        ServerLevel level = other.overworld();
        // Three layers, y 65 to 67, over x and z 0 to 15: 16 × 16 × 3 = 768 planks. The chest goes
        // on top at (0, 68, 0).
        for (int y = 65; y < 68; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) level.setBlock(new BlockPos(x, y, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            }
        }
        level.setBlock(new BlockPos(0, 68, 0), Blocks.CHEST.defaultBlockState(), 3);
        other.stopServer();

        MinecraftServer server = TestGame.start("cross-save");
        // The second world reads the first one's folder by path, not through a running server.
        CrossSaveImport.Fragment fragment = CrossSaveImport.extractNearOrigin(server, save);
        assertNotNull(fragment);
        assertFalse(fragment.isEmpty());
        assertTrue(fragment.states.contains(Blocks.OAK_PLANKS.defaultBlockState()));
        assertTrue(fragment.states.contains(Blocks.CHEST.defaultBlockState()));
        server.stopServer();
    }
}
