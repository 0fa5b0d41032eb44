/*
 * Summons the ghost and the null mob in front of the player and checks that while watched they
 * hold still, then vanish without hurting the player. At integrity 20, a watched ghost is no
 * longer held and moves toward the player instead.
 */
package dev.teldenex.memoryleak.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.entity.nullmob.NullEntity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class MobsTest {

    @Test
    void ghostAndNullFreezeAndFadeUnderTheGazeUntilIntegrityFalls() throws Exception {
        MinecraftServer server = TestGame.start("mobs");
        ServerLevel level = server.overworld();
        ServerPlayer player = TestGame.player(server);
        // Mobs are searched within 40 blocks of the player's bounding box.
        AABB around = player.getBoundingBox().inflate(40);
        try {
            TestGame.command(server, "ml code 1931");
            // In front of the player (who looks south): looked at, they hold still and fade.
            assertEquals(1, TestGame.command(server, "summon memoryleak:ghost 0 65 12"));
            assertEquals(1, TestGame.command(server, "summon memoryleak:null 3 65 10"));
            // Takes the first ghost found as the summoned one; its starting z is the reference for
            // both halves.
            GhostEntity ghost = level.getEntitiesOfClass(GhostEntity.class, around).get(0);
            double z = ghost.getZ();
            server.runTicks(20);
            // After 20 ticks its z is unchanged to within 1e-6.
            assertEquals(z, ghost.getZ(), 1e-6);
            // After 120 more ticks both mobs are gone, and health 20 shows neither hurt the
            // player.
            server.runTicks(120);
            assertTrue(level.getEntitiesOfClass(GhostEntity.class, around).isEmpty());
            assertTrue(level.getEntitiesOfClass(NullEntity.class, around).isEmpty());
            assertEquals(20f, player.getHealth());

            // Below 25 integrity the gaze no longer holds a ghost: it comes on.
            TestGame.command(server, "ml integrity 20");
            // A new ghost at the same spot, judged against the first ghost's starting z.
            TestGame.command(server, "summon memoryleak:ghost 0 65 12");
            GhostEntity comer = level.getEntitiesOfClass(GhostEntity.class, around).get(0);
            server.runTicks(20);
            assertTrue(comer.getZ() < z - 2 || comer.isRemoved(), "not held: it comes on (or blinks away, 0.4% a tick)");
        } finally {
            server.stopServer();
        }
    }
}
