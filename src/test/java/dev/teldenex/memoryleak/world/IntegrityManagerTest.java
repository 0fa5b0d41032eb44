package dev.teldenex.memoryleak.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.client.MemoryLeakClient;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class IntegrityManagerTest {

    /** Integrity lost per real hour of uptime, measured over a short sleep between two server ticks. */
    private static double lossPerHour(MinecraftServer server, WorldIntegrityState state, double from)
            throws InterruptedException {
        state.setIntegrity(from);
        server.runTicks(1);
        double before = state.getIntegrity();
        long start = System.nanoTime();
        Thread.sleep(400);
        server.runTicks(1);
        double hours = (System.nanoTime() - start) / 3.6e12;
        return (before - state.getIntegrity()) / hours;
    }

    @Test
    void decayFollowsTheCurveAndValuesStayInRange() throws Exception {
        MinecraftServer server = TestGame.start("decay");
        try {
            WorldIntegrityState state = IntegrityManager.state(server.overworld());
            server.runTicks(5);
            // 6 per hour, doubled above 70, slowed to 0.3 near the finale
            assertEquals(12.0, lossPerHour(server, state, 80), 1.5);
            assertEquals(1.8, lossPerHour(server, state, 10), 0.25);

            state.setIntegrity(150);
            assertEquals(100.0, state.getIntegrity());
            state.addIntegrity(-500);
            assertEquals(0.0, state.getIntegrity());
            server.runTicks(2);
            assertEquals(0.0, state.getIntegrity());
        } finally {
            server.stopServer();
        }
    }

    @Test
    void clientGetsTheValueOnJoinAndEveryTwentyTicks() throws Exception {
        MinecraftServer server = TestGame.start("sync");
        IntegrityManager.state(server.overworld()).setIntegrity(37);
        server = TestGame.restart(server);
        TestGame.client(server);
        try {
            assertEquals(37f, MemoryLeakClient.integrity, 0.01f, "sent on join");

            WorldIntegrityState state = IntegrityManager.state(server.overworld());
            state.setIntegrity(64);
            int ticks = 0;
            while (Math.abs(MemoryLeakClient.integrity - 64f) > 0.01f && ticks++ < 20) server.runTicks(1);
            state.setIntegrity(21);
            server.runTicks(19);
            assertEquals(64f, MemoryLeakClient.integrity, 0.01f, "not before 20 ticks");
            server.runTicks(1);
            assertEquals(21f, MemoryLeakClient.integrity, 0.01f);
        } finally {
            server.stopServer();
        }
    }
}
