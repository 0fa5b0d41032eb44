/*
 * Each test starts a game server, places a server_temple, runs ticks and checks the results:
 * guardian DaemonEntity counts, the chest loot table, the StructureRegistry record, the player's
 * darkness and a fall in IntegrityManager integrity. The first test uses the place structure
 * command, first at the origin and then at 3000,65,3000. The second forces a temple at 500,65,500
 * through ml commands. The server is stopped in a finally block, so a failed assertion still shuts
 * it down.
 */
package dev.teldenex.memoryleak.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.entity.daemon.DaemonEntity;
import dev.teldenex.memoryleak.meta.StructureRegistry;
import dev.teldenex.memoryleak.world.IntegrityManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class TempleStructureTest {

    /**
     * Counts DaemonEntity instances in the block at the given position grown by 16 on every side:
     * a 33-block cube from at-16 to at+17. Any daemon inside counts, not only the temple's.
     */
    private static int guardians(ServerLevel level, BlockPos at) {
        return level.getEntitiesOfClass(DaemonEntity.class, new AABB(at).inflate(16)).size();
    }

    @Test
    void placedTempleCountsThePlayerInsideOnlyAwayFromTheWorldSpawn() throws Exception {
        MinecraftServer server = TestGame.start("temple");
        ServerLevel level = server.overworld();
        BlockPos far = new BlockPos(3000, 65, 3000);
        try {
            // Within 1024 blocks of the world spawn the temple is suspended.
            assertEquals(1, TestGame.command(server, "place structure memoryleak:server_temple"));
            server.runTicks(2);
            // The first placement is checked around the origin, where zero guardians means the
            // temple stayed suspended.
            assertEquals(0, guardians(level, new BlockPos(0, 65, 0)));

            TestGame.command(server, "tp Player 3000 65 3000");
            // An unknown structure id makes the command return 0 and a real placement returns 1,
            // so the return value tells failure from success.
            assertEquals(0, TestGame.command(server, "place structure memoryleak:no_such_temple"));
            assertEquals(1, TestGame.command(server, "place structure memoryleak:server_temple"));
            // The block two steps toward negative x from the placement point must be a chest with
            // the temple loot table. The pattern binds chest only for a chest block entity, so a
            // missing chest fails the assertion rather than throwing.
            assertTrue(level.getBlockEntity(far.offset(-2, 0, 0)) instanceof ChestBlockEntity chest
                    && chest.getLootTable().identifier().toString().equals("memoryleak:chests/server_temple"));
            double before = IntegrityManager.getIntegrity(server);
            server.runTicks(41);
            // The nearest recorded structure must be this temple, at exactly the player's
            // position, where the command placed it.
            StructureRegistry.Entry recorded = StructureRegistry.nearest(level, far);
            assertEquals("server_temple", recorded.kind);
            assertEquals(far, recorded.pos);
            assertEquals(1, guardians(level, far));
            assertTrue(TestGame.player(server).hasEffect(MobEffects.DARKNESS));   // the guardian's blow
            assertTrue(IntegrityManager.getIntegrity(server) < before - 0.015);   // drained while inside
        } finally {
            server.stopServer();
        }
    }

    @Test
    void forcedTempleCountsThePlayerInsideEvenNearTheWorldSpawn() throws Exception {
        MinecraftServer server = TestGame.start("forced-temple");
        ServerPlayer player = TestGame.player(server);
        BlockPos near = new BlockPos(500, 65, 500);     // within 1024 blocks, away from where other tests play
        try {
            player.setGameMode(GameType.CREATIVE);   // left unhurt by its guardian
            TestGame.command(server, "tp Player 500 65 500");
            TestGame.command(server, "ml code 1931");
            // The forced temple lands at the player's position, 500 blocks out on x and z and so
            // within the 1024-block radius. It must still yield one guardian and drain more than
            // 0.015 integrity over 80 ticks.
            assertEquals(1, TestGame.command(server, "ml temple"));
            double before = IntegrityManager.getIntegrity(server);
            server.runTicks(80);
            assertEquals(1, guardians(server.overworld(), near));
            assertTrue(IntegrityManager.getIntegrity(server) < before - 0.015);   // drained while inside
        } finally {
            server.stopServer();
        }
    }
}
