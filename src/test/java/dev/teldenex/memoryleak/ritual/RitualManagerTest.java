/*
 * Builds the ritual altar with setblock commands and strikes its diamond top with nether stars
 * through useItemOn. The tests then check star use, integrity and the top block. The first test
 * walks through the phases in order: an altar without dust ignored, a full stack burned, a second
 * altar detonating, the integrity gain landing on tick 600, and a same-day rebuild ignored. The
 * second test restarts the game mid-ritual and checks that the reopened altar runs a fresh ritual
 * for its full length, gaining 75.
 */
package dev.teldenex.memoryleak.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.world.IntegrityManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class RitualManagerTest {

    /**
     * Coordinates are formatted into a setblock command with the minecraft: namespace added.
     */
    private static void set(MinecraftServer server, int x, int y, int z, String block) {
        TestGame.command(server, "setblock %d %d %d minecraft:%s".formatted(x, y, z, block));
    }

    /** The book's altar, heart at (x, 65, 5): a ring of eight, torches on the corners, dust on the sides. */
    private static void altar(MinecraftServer server, int x, boolean dust) {
        set(server, x, 65, 5, "crying_obsidian");
        set(server, x, 66, 5, "lodestone");
        set(server, x, 67, 5, "diamond_block");
        // The eight cells of the 3x3 ring around the heart get gold at y 65. The four corners
        // (both dx and dz non-zero) get a torch at y 66, and the four sides, such as dx 1 and dz
        // 0, get redstone wire only when dust is true.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                boolean corner = dx != 0 && dz != 0;
                set(server, x + dx, 65, 5 + dz, "gold_block");
                if (corner || dust) set(server, x + dx, 66, 5 + dz, corner ? "redstone_torch" : "redstone_wire");
            }
        }
    }

    /**
     * The whole stack goes into the main hand, so a count left afterwards shows how many stars
     * were spent.
     */
    private static void strike(MinecraftServer server, ServerPlayer player, BlockPos top, int stars) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.NETHER_STAR, stars));
        server.useItemOn(player, top);
    }

    @Test
    void netherStarOnTheAltarRestoresIntegrityAfterTheRitualThenCoolsDown() throws Exception {
        MinecraftServer server = TestGame.start("ritual");
        ServerPlayer player = TestGame.player(server);
        // Two altar tops 20 blocks apart on x, so both can stand at once.
        BlockPos top = new BlockPos(5, 67, 5), other = new BlockPos(25, 67, 5);
        try {
            TestGame.command(server, "ml code 1931");
            TestGame.command(server, "ml integrity 45");
            altar(server, 5, false);
            strike(server, player, top, 2);
            // Without dust on the sides both stars stay in hand.
            assertEquals(2, player.getMainHandItem().getCount());   // no dust: not an altar

            altar(server, 5, true);
            altar(server, 25, true);
            strike(server, player, top, 2);
            assertTrue(player.getMainHandItem().isEmpty());          // the whole stack burns
            // A second altar struck while a ritual runs detonates.
            strike(server, player, other, 1);
            // The struck top is gone, and integrity has fallen from 45 to 20.
            assertTrue(server.overworld().getBlockState(other).isAir());
            assertEquals(20.0, IntegrityManager.getIntegrity(server), 0.01);

            // 599 ticks first, so the gain is seen on exactly the 600th tick after the strike.
            server.runTicks(599);
            double before = IntegrityManager.getIntegrity(server);
            server.runTicks(1);
            assertEquals(before + 76, IntegrityManager.getIntegrity(server), 0.01);   // 75 + 1 for the second star
            // After the ritual completes, the first altar's top is air.
            assertTrue(server.overworld().getBlockState(top).isAir());

            // Rebuilt the same day, the altar stays silent and keeps the star.
            altar(server, 5, true);
            // A single star; it must stay in hand and the diamond top must remain.
            strike(server, player, top, 1);
            assertEquals(1, player.getMainHandItem().getCount());
            assertTrue(server.overworld().getBlockState(top).is(Blocks.DIAMOND_BLOCK));
        } finally {
            server.stopServer();
        }
    }

    @Test
    void aRitualLeftByQuittingTheWorldDoesNotOutliveIt() throws Exception {
        MinecraftServer server = TestGame.start("ritual-quit");
        BlockPos top = new BlockPos(5, 67, 5);
        try {
            TestGame.command(server, "ml code 1931");
            TestGame.command(server, "ml integrity 20");
            altar(server, 5, true);
            strike(server, TestGame.player(server), top, 1);
            // 100 ticks into the ritual, the game is restarted before it can finish.
            server.runTicks(100);
            server = TestGame.restart(server);

            // Reopened, the same altar starts a ritual of its own, which runs its full length.
            strike(server, TestGame.player(server), top, 1);
            assertTrue(TestGame.player(server).getMainHandItem().isEmpty());
            // Here the top is still diamond right after the strike, which shows a new ritual is
            // running rather than a detonation.
            assertTrue(server.overworld().getBlockState(top).is(Blocks.DIAMOND_BLOCK));
            server.runTicks(599);
            double before = IntegrityManager.getIntegrity(server);
            server.runTicks(1);
            // With one star the gain is 75, without the extra 1 a second star adds in the first
            // test.
            assertEquals(before + 75, IntegrityManager.getIntegrity(server), 0.01);
        } finally {
            server.stopServer();
        }
    }
}
