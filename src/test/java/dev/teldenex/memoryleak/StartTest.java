package dev.teldenex.memoryleak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.world.IntegrityManager;
import dev.teldenex.memoryleak.world.WorldIntegrityState;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class StartTest {

    /** Pitch of a zombie's voice over many sounds: [min, max]. */
    private static float[] voiceRange(Zombie zombie) {
        // Starts inverted so the first sample sets both bounds. -Float.MAX_VALUE is used because
        // Float.MIN_VALUE is the smallest positive float, not the lowest.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        // Each call draws a random pitch. Sixty draws let the min and max approach the edges of
        // the range the mob can produce.
        for (int i = 0; i < 60; i++) {
            float pitch = zombie.getVoicePitch();
            min = Math.min(min, pitch);
            max = Math.max(max, pitch);
        }
        return new float[] {min, max};
    }

    @Test
    void mobVoiceMixinWarpsThePitchAtLowIntegrity() throws Exception {
        MinecraftServer server = TestGame.start("voices");
        ServerLevel level = server.overworld();
        Zombie zombie = (Zombie) EntityType.ZOMBIE.create(level, EntitySpawnReason.EVENT);
        zombie.snapTo(4, 65, 4, 0, 0);
        level.addFreshEntity(zombie);
        float[] healthy = voiceRange(zombie);
        // At full integrity every draw stays within 0.8 to 1.2.
        assertTrue(healthy[0] >= 0.8f && healthy[1] <= 1.2f, "vanilla pitch at full integrity");

        IntegrityManager.state(level).setIntegrity(5);
        float[] broken = voiceRange(zombie);
        // Only one bound has to leave the band, since the warp may push the pitch either way.
        assertTrue(broken[0] < 0.8f || broken[1] > 1.2f, "MobVoiceBreakMixin warps the pitch");
        server.stopServer();
    }

    @Test
    void integrityAndDeathsSurviveARestart() throws Exception {
        MinecraftServer server = TestGame.start("restart");
        IntegrityManager.state(server.overworld()).setIntegrity(42);
        BlockPos where = TestGame.player(server).blockPosition();
        TestGame.command(server, "kill");
        // Read after the kill, so the expected value includes whatever the death changed.
        double before = IntegrityManager.getIntegrity(server);

        // The restart reopens the same world folder, so the state read next was saved and loaded
        // again.
        server = TestGame.restart(server);
        WorldIntegrityState state = IntegrityManager.state(server.overworld());
        assertEquals(before, state.getIntegrity(), 0.01);
        // The one kill is recorded as exactly one death at the block where the player stood.
        assertEquals(1, state.deathsAt(where));
        assertNotNull(state.getFirstDeathPos());
        server.stopServer();
    }
}
