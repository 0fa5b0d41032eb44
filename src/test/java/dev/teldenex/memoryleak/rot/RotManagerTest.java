/*
 * Checks how rot stages, stored per block position in the world's integrity state, grow, cap, heal
 * and collapse at different integrity levels. The tests set integrity by command, push stages
 * directly with RotManager.rotOne, and repair blocks through useItemOn with materials in hand. The
 * config's rot interval is shared state, so it is saved and put back in finally. The second test
 * saves a collapsed block, then launches a separate process on the same folder and checks that
 * cobblestone still repairs it there.
 */
package dev.teldenex.memoryleak.rot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.nio.file.Path;
import java.util.Collections;

import net.fabricmc.loader.impl.game.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class RotManagerTest {

    @Test
    void rotIsCappedByIntegrityCollapsesAndIsRepairedWithTheBlocksMaterial() throws Exception {
        MinecraftServer server = TestGame.start("rot");
        ServerLevel level = server.overworld();
        ServerPlayer player = TestGame.player(server);
        WorldIntegrityState st = WorldIntegrityState.get(level);
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Saved so the shared config can be restored even when an assertion fails.
        double interval = cfg.rotIntervalMinutes;
        BlockPos iron = new BlockPos(3, 64, 3), stone = new BlockPos(2, 59, 2);
        try {
            TestGame.command(server, "ml code 1931");
            cfg.rotIntervalMinutes = 0;                      // a timer round every tick
            TestGame.command(server, "ml integrity 80");
            // At 80 three ticks add no stage; at 40 three ticks add some, each at stage 2 or
            // below.
            server.runTicks(3);
            assertTrue(st.rotStages.isEmpty());
            TestGame.command(server, "ml integrity 40");
            server.runTicks(3);
            cfg.rotIntervalMinutes = interval;
            assertTrue(!st.rotStages.isEmpty() && Collections.max(st.rotStages.values()) <= 2);

            TestGame.command(server, "setblock 3 64 3 minecraft:iron_block");
            // Four rotOne calls push the iron block, but per the note below its stage stops at the
            // cap of 2.
            for (int i = 0; i < 4; i++) RotManager.rotOne(level, st, iron);
            // Cobblestone is tried first and must not repair iron; the iron ingot then lowers the
            // stage from 2 to 1 and one ingot is spent, leaving 3 of 4.
            for (Item item : new Item[] {Items.COBBLESTONE, Items.IRON_INGOT}) {
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 4));
                server.useItemOn(player, iron);
            }
            assertEquals(1, st.rotStages.get(iron.asLong()));   // 2 (the cap), only the ingot repairs
            assertEquals(3, player.getMainHandItem().getCount());
            // Stage 1 beside a full light source heals within a heal round (above 70 nothing rots it again).
            TestGame.command(server, "ml integrity 80");
            TestGame.command(server, "setblock 3 65 3 minecraft:sea_lantern");
            // 600 ticks (30 seconds) at 80, beside a sea lantern, must clear stage 1 from the iron
            // block.
            server.runTicks(600);
            assertTrue(!st.rotStages.containsKey(iron.asLong()));

            // At integrity 5 and below stage five collapses stone to gravel; cobblestone restores it.
            TestGame.command(server, "ml integrity 3");
            // Five rotOne calls at integrity 3 reach stage five, which turns stone into gravel.
            for (int i = 0; i < 5; i++) RotManager.rotOne(level, st, stone);
            assertTrue(level.getBlockState(stone).is(Blocks.GRAVEL));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE, 4));
            server.useItemOn(player, stone);
            assertTrue(level.getBlockState(stone).is(Blocks.STONE));
            // Repairing with cobblestone brings the stone back at stage 4, one below the collapse.
            assertEquals(4, st.rotStages.get(stone.asLong()));
            // Breaking a stage-4 block rots every solid neighbour to stage 3 or 4.
            server.breakBlock(player, stone);
            // Breaking the stage-4 block leaves the block beneath at stage 3 or higher.
            assertTrue(st.rotStages.getOrDefault(stone.below().asLong(), 0) >= 3);
        } finally {
            cfg.rotIntervalMinutes = interval;
            server.stopServer();
        }
    }

    @Test
    void aCollapsedBlockIsRestoredInTheNextGame() throws Exception {
        // A nanoTime suffix gives each run a fresh folder, and the known path lets the relaunch
        // below open the same save.
        Path game = Path.of("target", "test-game", "rot-next-game-" + System.nanoTime()).toAbsolutePath();
        Game.initMods();
        // Started by hand rather than through TestGame.start so that the game folder is this
        // chosen path.
        MinecraftServer server = new MinecraftServer(game, "world");
        server.startServer();
        server.addPlayer("Player");
        try {
            TestGame.command(server, "ml code 1931");
            TestGame.command(server, "ml integrity 3");
            ServerLevel level = server.overworld();
            for (int i = 0; i < 5; i++) RotManager.rotOne(level, WorldIntegrityState.get(level), new BlockPos(2, 59, 2));
            assertTrue(level.getBlockState(new BlockPos(2, 59, 2)).is(Blocks.GRAVEL));
            // Integrity is raised before stopping so the relaunched game starts at 80.
            TestGame.command(server, "ml integrity 80");   // a calm start for the next game
        } finally {
            server.stopServer();
        }
        // A new process remembers only what was saved: cobblestone still restores the stone (and is spent).
        String out = TestGame.launch(game, "/give cobblestone 4\nuse 2 59 2\ninv\n");
        assertTrue(out.contains("[inv] 0: 3 minecraft:cobblestone"), out);
    }
}
