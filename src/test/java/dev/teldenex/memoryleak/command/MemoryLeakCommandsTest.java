/*
 * Exercises the `ml` command tree, one fresh world per test. The dev code gates the other
 * subcommands and needs cheats on when it is entered. `ml integrity` accepts only values in range.
 * `ml castle` builds a large structure around the player. Each test turns the mod off with `ml
 * off` and stops the server in finally.
 */
package dev.teldenex.memoryleak.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.world.IntegrityManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class MemoryLeakCommandsTest {

    /**
     * Counts non-air blocks in a 61 by 61 area from 1 to 20 blocks above the centre: 61 × 61 × 20
     * = 74,420 positions. The centre's own layer is left out.
     */
    private static int solidBlocksAround(ServerLevel level, BlockPos centre) {
        int n = 0;
        for (int x = -30; x <= 30; x++)
            for (int z = -30; z <= 30; z++)
                for (int y = 1; y <= 20; y++)
                    if (!level.getBlockState(centre.offset(x, y, z)).isAir()) n++;
        return n;
    }

    @Test
    void devCodeGatesTheTree() throws Exception {
        MinecraftServer server = TestGame.start("dev-gate");
        try {
            // Both status before any code and a wrong code return 0.
            assertEquals(0, TestGame.command(server, "ml status"));
            assertEquals(0, TestGame.command(server, "ml code 1234"));
            server.setAllowCommands(false);   // cheats off: the player is no operator
            // With cheats off, even the right code is refused and status still fails.
            assertEquals(0, TestGame.command(server, "ml code 1931"));
            assertEquals(0, TestGame.command(server, "ml status"));

            server.setAllowCommands(true);
            // Once the code is accepted with cheats on, it holds: status succeeds after cheats are
            // turned off again.
            assertEquals(1, TestGame.command(server, "ml code 1931"));
            server.setAllowCommands(false);
            assertEquals(1, TestGame.command(server, "ml status"));
        } finally {
            TestGame.command(server, "ml off");
            server.stopServer();
        }
    }

    @Test
    void integrityCommandSetsTheWorldsIntegrityWithinRange() throws Exception {
        MinecraftServer server = TestGame.start("dev-integrity");
        try {
            TestGame.command(server, "ml code 1931");
            assertEquals(1, TestGame.command(server, "ml integrity 10"));
            assertEquals(10.0, IntegrityManager.getIntegrity(server), 1e-9);
            // 150 is refused and integrity stays 10, so an out-of-range value leaves the world
            // unchanged.
            assertEquals(0, TestGame.command(server, "ml integrity 150"));
            assertEquals(10.0, IntegrityManager.getIntegrity(server), 1e-9);
        } finally {
            TestGame.command(server, "ml off");
            server.stopServer();
        }
    }

    @Test
    void castleForceBuildsAroundThePlayer() throws Exception {
        MinecraftServer server = TestGame.start("dev-castle");
        try {
            BlockPos feet = TestGame.player(server).blockPosition();
            // Counted before the castle, so the check after it measures only what the castle adds:
            // more than 1000 new solid blocks.
            int before = solidBlocksAround(server.overworld(), feet);
            TestGame.command(server, "ml code 1931");
            assertEquals(1, TestGame.command(server, "ml castle"));
            assertTrue(solidBlocksAround(server.overworld(), feet) > before + 1000);
        } finally {
            TestGame.command(server, "ml off");
            server.stopServer();
        }
    }
}
