package dev.teldenex.memoryleak.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.world.IntegrityManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class MemoryLeakCommandsTest {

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
        ServerPlayer player = TestGame.player(server);
        CommandSourceStack nonOp = new CommandSourceStack(server, server.overworld(), player, 0);
        try {
            assertEquals(0, TestGame.command(server, "ml status"));
            assertEquals(0, TestGame.command(server, "ml code 1234"));
            assertEquals(0, server.getCommands().performPrefixedCommand(nonOp, "ml code 1931"));
            assertFalse(DevMode.isActive(nonOp));

            assertEquals(1, TestGame.command(server, "ml code 1931"));
            assertTrue(DevMode.isActive(nonOp));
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
