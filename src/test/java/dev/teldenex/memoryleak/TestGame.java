package dev.teldenex.memoryleak;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.impl.game.Game;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** The mod started as the launcher starts it, and a fresh world with one player per call. */
public final class TestGame {
    /**
     * The counter plus nanoTime make every world name unique, so no test opens a folder left by an
     * earlier one.
     */
    private static int worlds;

    private TestGame() {}

    public static MinecraftServer start(String world) throws Exception {
        Game.initMods();
        MinecraftServer server = new MinecraftServer(InGame.GAME_DIR, world + "-" + (++worlds) + "-" + System.nanoTime());
        server.startServer();
        // Every helper below relies on this being the only player, at index 0.
        server.addPlayer("Player");
        return server;
    }

    /**
     * Runs the start in a new process (a first start: entrypoints and config read anew) with the console script on
     * its input; what it printed. Fails when the game does not end well.
     */
    public static String launch(Path gameDir, String script) throws Exception {
        // Uses the same java as the running tests. Surefire's class path property is preferred
        // when set, because under surefire java.class.path may hold only its booter jar.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), Launcher.class.getName(), "--gameDir", gameDir.toString())
                .redirectErrorStream(true).start();
        // Closing the stream after the script gives the game end of input, as a closed console
        // does.
        try (var in = process.getOutputStream()) {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, because a child blocked on a full pipe never exits.
        // Stderr is merged, so this one read drains both streams.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new AssertionError("the game ended with " + process.exitValue() + ":\n" + out);
        return out;
    }

    /** Stops the server and starts the same world again, as quitting to the title and reopening it does. */
    public static MinecraftServer restart(MinecraftServer server) {
        // normalize drops a trailing "." element, so getFileName yields the world folder's own
        // name.
        String world = server.getWorldPath(LevelResource.ROOT).normalize().getFileName().toString();
        // Stopped before the new server opens the same folder.
        server.stopServer();
        MinecraftServer again = new MinecraftServer(InGame.GAME_DIR, world);
        again.startServer();
        again.addPlayer("Player");
        return again;
    }

    /** The client of this game, in the server's world, as the launcher creates it. */
    public static Minecraft client(MinecraftServer server) {
        return new Minecraft(server, player(server));
    }

    /** Runs n game ticks as the console does: the server's, then the client's tick and a frame. */
    public static void tick(Minecraft client, int n) {
        for (int i = 0; i < n; i++) {
            // While the client is paused, only the client ticks and draws, as in single player.
            if (!client.isPaused()) client.getSingleplayerServer().tickServer();
            client.tick();
            client.renderFrame();
        }
    }

    public static ServerPlayer player(MinecraftServer server) {
        // Throws when no player has joined.
        return server.getPlayerList().getPlayers().get(0);
    }

    /** Runs a command as the player; 1 when it succeeded, 0 when it was refused or failed. */
    public static int command(MinecraftServer server, String line) {
        return server.performCommand(player(server), line);
    }
}
