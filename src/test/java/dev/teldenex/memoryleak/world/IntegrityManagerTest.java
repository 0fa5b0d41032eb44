package dev.teldenex.memoryleak.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.client.MemoryLeakClient;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class IntegrityManagerTest {

    /**
     * Checks that one server tick after a pause takes integrity along its curve at {@code perHour}: the mod measures
     * the pause on the wall clock between two ticks, so the loss must lie between that rate over the time from the
     * end of the first tick to the start of the second and over the time from the start of the first to the end of
     * the second, however slowly the machine runs.
     */
    private static void decaysAt(MinecraftServer server, int integrity, double perHour) throws InterruptedException {
        // Fails fast if the command was refused, before any timing begins.
        assertEquals(1, TestGame.command(server, "ml integrity " + integrity));
        long a = System.currentTimeMillis();
        server.runTicks(1);
        long b = System.currentTimeMillis();
        double before = IntegrityManager.getIntegrity(server);
        // The 200 ms pause makes the expected loss large next to floating-point rounding.
        Thread.sleep(200);
        long c = System.currentTimeMillis();
        server.runTicks(1);
        long d = System.currentTimeMillis();
        double lost = before - IntegrityManager.getIntegrity(server);
        // There are 3.6e6 ms in an hour, with 0.1% slack each way; for example, 12 per hour over
        // 200 ms loses about 12 * 200 / 3.6e6 = 0.00067.
        assertTrue(lost >= perHour * (c - b) / 3.6e6 * 0.999 && lost <= perHour * (d - a) / 3.6e6 * 1.001,
                integrity + ": lost " + lost + " in " + (c - b) + " to " + (d - a) + " ms");
    }

    @Test
    void decayFollowsTheCurve() throws Exception {
        MinecraftServer server = TestGame.start("decay");
        try {
            TestGame.command(server, "ml code 1931");
            // A few ticks let the state settle before timing starts.
            server.runTicks(5);
            // 6 per hour, doubled above 70, slowed to 0.3 near the finale
            decaysAt(server, 80, 12.0);
            // Near the finale it is 6 * 0.3 = 1.8 per hour.
            decaysAt(server, 10, 1.8);
        } finally {
            server.stopServer();
        }
    }

    @Test
    void clientGetsTheValueOnJoinAndEveryTwentyTicks() throws Exception {
        MinecraftServer server = TestGame.start("sync");
        // The value is set before the restart, so the join packet must carry the saved value.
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
