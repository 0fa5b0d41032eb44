/*
 * Covers what a player's death costs and leaves behind. At integrity 20, deaths rot the ground
 * block, can leave a ghost owned by the dead player and write a counted crash dump. Integrity lost
 * per death is cut for quick repeat deaths and held under a daily cap. `killAt` sets integrity on
 * the overworld's state, kills with /kill and reads the loss before the respawn tick.
 */
package dev.teldenex.memoryleak.distortion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.world.IntegrityManager;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class DistortionManagerTest {

    /** Sets integrity, kills the player with /kill, respawns them; returns the integrity the death cost. */
    private static double killAt(MinecraftServer server, double integrity) {
        // Sets integrity directly on the state, so the loss is measured from exactly the given
        // value.
        WorldIntegrityState state = IntegrityManager.state(server.overworld());
        state.setIntegrity(integrity);
        TestGame.command(server, "kill");
        // Read before the tick, so the loss counts only the death.
        double lost = integrity - state.getIntegrity();
        server.runTicks(1);
        return lost;
    }

    private static int dumpCount(Path dir) throws Exception {
        Path counter = dir.resolve(".memory");
        // The dump count is a number in a `.memory` file in the dump folder. No file counts as 0,
        // and trim drops a trailing newline before parsing.
        return Files.exists(counter) ? Integer.parseInt(Files.readString(counter).trim()) : 0;
    }

    @Test
    void lowIntegrityDeathSeedsRotLeavesAGhostOfYouAndWritesADump() throws Exception {
        MinecraftServer server = TestGame.start("death-rot");
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // The desktop log is off for this test and set back to true in finally.
        cfg.metaDeathLogToDesktop = false;
        Path dumps = FabricLoader.getInstance().getGameDir().resolve("memoryleak").resolve(cfg.metaDumpFolderName);
        try {
            WorldIntegrityState state = IntegrityManager.state(server.overworld());
            int dumpsBefore = dumpCount(dumps);
            BlockPos ground = TestGame.player(server).blockPosition().below();
            List<GhostEntity> ghosts = List.of();
            // Dies at integrity 20 up to 30 times, stopping at the first ghost within 3 blocks of
            // the block under the player's starting spot.
            for (int i = 0; i < 30 && ghosts.isEmpty(); i++) { // a ghost at half the deaths below 30
                killAt(server, 20);
                ghosts = server.overworld().getEntitiesOfClass(GhostEntity.class, new AABB(ground).inflate(3));
            }
            // The rot stage stored under the ground block's packed position must be 3. A missing
            // entry reads as 0 and fails.
            assertEquals(3, (int) state.rotStages.getOrDefault(ground.asLong(), 0), "heaviest rot allowed at 20");
            // The ghost's owner UUID is the player's.
            assertEquals(Optional.of(TestGame.player(server).getUUID()), ghosts.get(0).getOwnerUUID());
            assertTrue(dumpCount(dumps) > dumpsBefore, "memory dump counted");
            try (var files = Files.list(dumps)) {
                // At least one file whose name starts with "crash-" in the dump folder.
                assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("crash-")));
            }
        } finally {
            cfg.metaDeathLogToDesktop = true;
            server.stopServer();
        }
    }

    @Test
    void quickDeathsCostLessAndADaysLossIsCapped() throws Exception {
        MinecraftServer server = TestGame.start("death-cap");
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        try {
            // Grace 0 plus a short sleep puts the first death past the grace, so it costs the full
            // 2% of 50 = 1.0.
            cfg.deathPenaltyGraceSeconds = 0;
            Thread.sleep(5);
            assertEquals(1.0, killAt(server, 50), 1e-9, "2% of 50 after the grace");
            // With 300 s of grace, each quick death costs half the previous one: 0.5, then 0.25.
            cfg.deathPenaltyGraceSeconds = 300;
            assertEquals(0.5, killAt(server, 50), 1e-9, "halved within the grace");
            assertEquals(0.25, killAt(server, 50), 1e-9);

            // At 100% a death at 50 would cost 50, but the daily cap of 8 bounds it, checked with
            // `<=`. The next death then costs 0.0: the day's allowance is used up.
            cfg.integrityDeathPenaltyPercent = 100;
            cfg.integrityDeathDailyCap = 8;
            double capped = killAt(server, 50);
            assertTrue(capped <= 8, "one death of 50 capped at 8 a day: " + capped);
            assertEquals(0.0, killAt(server, 50), 1e-9, "nothing left today");
        } finally {
            // Puts back the values these fields are set to elsewhere in the suite: 300 s, 2% and
            // 12.
            cfg.deathPenaltyGraceSeconds = 300;
            cfg.integrityDeathPenaltyPercent = 2;
            cfg.integrityDeathDailyCap = 12;
            server.stopServer();
        }
    }
}
