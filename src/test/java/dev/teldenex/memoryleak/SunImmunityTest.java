package dev.teldenex.memoryleak;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.world.IntegrityManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** MobSunImmunityMixin (the mixin package itself may not hold tests). */
@ExtendWith(InGame.class)
class SunImmunityTest {

    @Test
    void undeadBurnInDaylightUntilIntegrityFallsToTheLightInvasionThreshold() throws Exception {
        MinecraftServer server = TestGame.start("sun");
        ServerLevel level = server.overworld();
        Zombie zombie = (Zombie) EntityType.ZOMBIE.create(level, EntitySpawnReason.EVENT);
        zombie.snapTo(4, 65, 4, 0, 0);
        // Persistence keeps the zombie from despawning during the hundreds of ticks below.
        zombie.setPersistenceRequired();
        level.addFreshEntity(zombie);
        // Ticks up to 600 times and stops at the first fire, so the zombie is still alive for the
        // second half.
        for (int i = 0; i < 600 && !zombie.isOnFire(); i++) server.tickServer();
        assertTrue(zombie.isOnFire(), "vanilla: the sun sets it alight");

        // Fire is cleared first, so any fire seen after the next 300 ticks was lit at integrity
        // 20.
        zombie.clearFire();
        IntegrityManager.state(level).setIntegrity(20);
        server.runTicks(300);
        // The test takes 20 to be at or below the light invasion threshold.
        assertFalse(zombie.isOnFire(), "at 20 integrity the sun no longer burns it");
        server.stopServer();
    }
}
