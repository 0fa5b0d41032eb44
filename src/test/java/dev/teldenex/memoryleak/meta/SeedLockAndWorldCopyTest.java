/*
 * Checks the mod's world-seed lock and world-copy options across five fresh games in one test. It
 * first deletes any earlier canonical snapshot, so a snapshot found later must come from this run.
 * The games run in order: the first is started before any config change and must use the canonical
 * seed, the second runs with the lock off, and the third has copy on and becomes the reference
 * whose saved region files land in the canonical folder when it stops. The last game must start as
 * a copy of that snapshot. The config object is shared state, so the finally block sets the lock
 * back on and copy back off.
 */
package dev.teldenex.memoryleak.meta;

import static org.junit.jupiter.api.Assertions.*;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class SeedLockAndWorldCopyTest {

    /** A chest beside the world spawn. */
    private static final BlockPos CHEST = new BlockPos(2, 65, 0);

    /** After one tick: is the bread still in the chest? */
    private static boolean chestKeepsItsLoot(MinecraftServer server) {
        // A tick runs first so any loot clearing done during a tick has already happened before
        // slot 0 is read.
        server.runTicks(1);
        return !((Container) server.overworld().getBlockEntity(CHEST)).getItem(0).isEmpty();
    }

    @Test
    void newWorldsTakeTheCanonicalSeedAndWakeUpAsCopiesOfTheReference() throws Exception {
        Path folder = FabricLoader.getInstance().getGameDir().resolve("memoryleak");
        if (Files.exists(folder.resolve("canonical"))) {
            try (Stream<Path> old = Files.walk(folder.resolve("canonical"))) {
                // Reverse order deletes files before the directories that hold them, since
                // File.delete fails on a non-empty directory.
                old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        MinecraftServer server = TestGame.start("seed-locked");
        assertEquals(CanonicalSeed.get(), server.overworld().getSeed());
        server.stopServer();
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        try {
            // Lock off; copy is still off here, so this game keeps its own seed.
            cfg.fixedWorldSeedLock = false;
            server = TestGame.start("seed-own");
            assertNotEquals(CanonicalSeed.get(), server.overworld().getSeed());
            server.stopServer();

            cfg.fixedWorldCopy = true;
            server = TestGame.start("copy-reference");
            Path world = server.getWorldPath(LevelResource.ROOT);
            // The marker file records where the world came from: this first copy-mode game is the
            // reference.
            assertEquals("reference", Files.readString(world.resolve("memoryleak_world_origin.txt")));
            server.overworld().setBlock(CHEST, Blocks.CHEST.defaultBlockState(), 3);
            ((Container) server.overworld().getBlockEntity(CHEST)).setItem(0, new ItemStack(Items.BREAD));
            assertTrue(chestKeepsItsLoot(server), "the reference world is never touched");
            TestGame.command(server, "ml code 1931");
            // The first relocate only reveals the landing point; the reflection below takes this
            // hop back so the second relocate lands on the same spot.
            TestGame.command(server, "ml relocate");   // learn the landing point, then take the hop back
            BlockPos landing = TestGame.player(server).blockPosition(), box = landing.offset(2, -1, 0);
            Field hops = FixedWorld.class.getDeclaredField("spawnCount");
            Field points = FixedWorld.class.getDeclaredField("POINTS");
            hops.setAccessible(true);
            points.setAccessible(true);
            // A null receiver works because both fields are static; one is taken off the hop
            // counter and the last point is removed from the list.
            hops.setInt(null, hops.getInt(null) - 1);
            ((List<?>) points.get(null)).remove(((List<?>) points.get(null)).size() - 1);
            // A chest 2 blocks toward +x and one below the landing, filled before the repeated
            // hop, checks that the landing area keeps its loot.
            server.overworld().setBlock(box, Blocks.CHEST.defaultBlockState(), 3);
            ((Container) server.overworld().getBlockEntity(box)).setItem(0, new ItemStack(Items.BREAD));
            TestGame.command(server, "ml relocate");
            assertEquals(landing, TestGame.player(server).blockPosition());
            assertFalse(((Container) server.overworld().getBlockEntity(box)).getItem(0).isEmpty(),
                    "nor where a player lands");
            server.stopServer();   // the game saves the chest's chunk in region/
            // The canonical region file must exist once the reference game closes.
            assertTrue(Files.exists(folder.resolve("canonical/region/r.0.0.mca")), "snapshot taken at close");

            server = TestGame.start("copy-new");
            world = server.getWorldPath(LevelResource.ROOT);
            // The new game's region file and its origin marker show that the folder was filled
            // from the snapshot.
            assertTrue(Files.exists(world.resolve("region/r.0.0.mca")));
            assertEquals("copied-from-snapshot", Files.readString(world.resolve("memoryleak_world_origin.txt")));
            assertTrue(server.overworld().getBlockState(CHEST).is(Blocks.CHEST), "the reference's chest is in the copy");
            // The chest block came across from the reference, but its bread is gone after a tick
            // in the copy.
            assertFalse(chestKeepsItsLoot(server), "loot emptied in a copy");

            TestGame.command(server, "ml code 1931");
            assertEquals(1, TestGame.command(server, "ml relocate"));
            BlockPos at = TestGame.player(server).blockPosition();
            // The horizontal distance from the origin must be at least 5000 blocks, and the shared
            // spawn x must match, so respawns go there too.
            assertTrue(Math.hypot(at.getX(), at.getZ()) >= 5000, "moved to a fresh region");
            assertEquals(at.getX(), server.overworld().getSharedSpawnPos().getX(), "respawn there");
            // The landing point is also written to fixed_world.txt as point=x,z.
            assertTrue(Files.readString(folder.resolve("fixed_world.txt")).contains("point=" + at.getX() + "," + at.getZ()));
            server.stopServer();
        } finally {
            cfg.fixedWorldSeedLock = true;
            cfg.fixedWorldCopy = false;
        }
    }
}
