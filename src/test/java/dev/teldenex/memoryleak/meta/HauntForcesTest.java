/*
 * Forces haunt events one at a time with `ml <force>` and checks what each does to blocks,
 * creatures, inventory, sound and pacing. Block checks snapshot a box around the origin and count
 * positions whose state has changed since. Structures must remain, while temporary changes must
 * revert after the player leaves for a while, and again when the server stops. The last test
 * drives integrity to 0 and checks the fear phase, event intensity and finale flag.
 */
package dev.teldenex.memoryleak.meta;

import static org.junit.jupiter.api.Assertions.*;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.entity.nullmob.NullEntity;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class HauntForcesTest {

    /** Blocks within 32 of the origin, y 50 to 75. */
    private static Map<BlockPos, BlockState> blocks(ServerLevel level) {
        // Snapshots 65 × 65 × 26 = 109,850 positions.
        Map<BlockPos, BlockState> map = new HashMap<>();
        for (int x = -32; x <= 32; x++)
            for (int z = -32; z <= 32; z++)
                for (int y = 50; y <= 75; y++) map.put(new BlockPos(x, y, z), level.getBlockState(new BlockPos(x, y, z)));
        return map;
    }

    private static int changed(ServerLevel level, Map<BlockPos, BlockState> before) {
        // Counts snapshot positions whose current state differs, whether a block was placed or
        // removed.
        return (int) before.entrySet().stream().filter(e -> !level.getBlockState(e.getKey()).equals(e.getValue())).count();
    }

    private static int run(MinecraftServer server, String force) {
        return TestGame.command(server, "ml " + force);
    }

    @Test
    void structuresStayAndTemporaryBlockChangesAreUndoneOnStop() throws Exception {
        MinecraftServer server = TestGame.start("haunt-blocks");
        ServerLevel level = server.overworld();
        run(server, "code 1931");
        Map<BlockPos, BlockState> before = blocks(level);
        assertEquals(1, run(server, "laboratory"));
        // The laboratory is read back as the last registry entry; its position is the centre the
        // altar is checked against.
        BlockPos centre = StructureRegistry.snapshot().get(StructureRegistry.count() - 1).pos;
        assertTrue(level.getBlockState(centre.offset(0, 1, -3)).is(Blocks.CRYING_OBSIDIAN)
                && level.getBlockState(centre.offset(0, 2, -3)).is(Blocks.LODESTONE), "the altar mid-chamber");
        int lab = changed(level, before);
        // Yaw 180 faces the player north, so the ruin is placed somewhere other than the
        // laboratory.
        TestGame.player(server).setYRot(180);
        assertEquals(1, run(server, "ruin"));
        // The laboratory changed more than 500 blocks, and the ruin more than 100 on top of that.
        assertTrue(lab > 500 && changed(level, before) > lab + 100, "a laboratory ahead, a ruin behind");
        int ruin = changed(level, before);
        // An unknown leak name returns 0.
        assertEquals(0, run(server, "leak nosuch"));
        assertEquals(1, run(server, "leak cellar"));
        assertTrue(changed(level, before) > ruin, "a cellar from another save");

        TestGame.player(server).setXRot(-90);   // looking at the sky: at no structure
        // A fresh snapshot after the permanent structures, so later counts see only temporary
        // changes.
        Map<BlockPos, BlockState> built = blocks(level);
        assertEquals(1, run(server, "chunkleak"));
        assertEquals(1, run(server, "breach"));
        TestGame.command(server, "tp ~1000 ~ ~1000");   // far away: the chunks unload before the blocks are due back
        // 500 ticks pass while the player is 1000 blocks away.
        server.runTicks(500);
        TestGame.command(server, "tp ~-1000 ~ ~-1000");
        assertEquals(0, changed(level, built), "carved chunk and broken build back while the player was away");
        assertEquals(1, run(server, "blockwarp"));
        // Blockwarp changes exactly one block.
        assertEquals(1, changed(level, built));
        assertEquals(1, run(server, "chunkleak"));
        int carved = changed(level, built);
        // More than 16 × 16 × 10 = 2560 blocks changed.
        assertTrue(carved > 16 * 16 * 10, "a neighbouring chunk carved out");
        // Runs `living` up to 40 times, each required to succeed, until one more block changes.
        for (int i = 0; i < 40 && changed(level, built) == carved; i++) assertEquals(1, run(server, "living"));
        assertEquals(carved + 1, changed(level, built), "a torch flickers at the nearest structure");
        ServerLevel nether = server.getLevel(Level.NETHER);
        // Forcing a leak in the nether returns the name of the leak placed.
        assertEquals("cellar", CrossSaveLeak.forceLeak(nether, TestGame.player(server), "cellar"));
        assertTrue(StructureRegistry.nearest(nether, TestGame.player(server).blockPosition()).pos.getY() < 123,
                "a leak in the nether lies under its bedrock roof (y 123 to 127)");
        server.stopServer();
        // Checked on the same level object after the server stops.
        assertEquals(0, changed(level, built), "warp, carved chunk and torch restored");
    }

    @Test
    void creaturesAndInventoryForcesActOnThePlayer() throws Exception {
        MinecraftServer server = TestGame.start("haunt-creatures");
        ServerLevel level = server.overworld();
        ServerPlayer player = TestGame.player(server);
        AABB near = player.getBoundingBox().inflate(48);
        run(server, "code 1931");
        // Each of the three forces must return 1.
        for (String force : List.of("watcher", "null", "light")) assertEquals(1, run(server, force));
        assertEquals(1, level.getEntitiesOfClass(GhostEntity.class, near, GhostEntity::isWatcher).size());
        assertEquals(1, level.getEntitiesOfClass(NullEntity.class, near).size());
        // At least one mob within 48 blocks targets the player.
        assertFalse(level.getEntitiesOfClass(Mob.class, near, m -> m.getTarget() == player).isEmpty(), "a mob in daylight");
        // The captured output must report an aura count whose first digit is 1 to 9, so not 0.
        assertTrue(HauntsTest.printed(() -> assertEquals(1, run(server, "aura"))).matches("(?s).*aura: [1-9].*"),
                "the mobs near get an aura");

        assertEquals(0, run(server, "drift"), "nothing to drift in an empty inventory");
        // Slot i holds i + 1 bread, so every slot has a distinct count and a swap changes exactly
        // two slots.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.BREAD, i + 1));
        assertEquals(1, run(server, "drift"));
        int moved = 0;
        for (int i = 0; i < 36; i++) if (player.getInventory().getItem(i).getCount() != i + 1) moved++;
        assertEquals(2, moved, "two slots swapped");
        server.stopServer();
    }

    @Test
    void omensAndDejaVuAreHeardAndPacingBuildsToTheFinale() throws Exception {
        MinecraftServer server = TestGame.start("haunt-pacing");
        run(server, "code 1931");
        // Right after start, even intensity 1 is refused.
        assertFalse(EventGovernor.allow(1), "no event in the startup grace");
        for (String force : List.of("ambience", "omen_ambient", "omen_footsteps", "omen_distant")) {
            // Each force runs, then 60 ticks pass; the captured output must hold a [sound] line.
            String heard = HauntsTest.printed(() -> { assertEquals(1, run(server, force)); server.runTicks(60); });
            assertTrue(heard.contains("[sound]"), force);
        }
        String dejavu = HauntsTest.printed(() -> assertEquals(1, run(server, "dejavu")));
        // Two `[system]` lines: the command's feedback and a whisper.
        assertEquals(2, dejavu.lines().filter(l -> l.startsWith("[system] ")).count(), "a whisper besides the feedback");
        assertEquals(FearDirector.Phase.CALM, FearDirector.phase());
        run(server, "integrity 0");
        // 420 ticks is 21 s at 20 ticks per second, longer than the 20 s at zero the finale needs.
        server.runTicks(420);
        assertEquals(FearDirector.Phase.COLLAPSE, FearDirector.phase());
        assertTrue(EventGovernor.intensity() > 1.5f);
        assertTrue(WorldIntegrityState.get(server.overworld()).isFinaleFired(), "overflow finale after 20 s at zero");
        server.stopServer();
    }
}
