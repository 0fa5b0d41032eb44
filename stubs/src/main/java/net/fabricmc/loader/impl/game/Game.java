// Stand-in for Fabric Loader's game provider: the game side of the launcher, loaded through the transforming loader.
package net.fabricmc.loader.impl.game;

import java.io.InputStream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the mod's entrypoints, starts the integrated server with one player (an operator only when cheats are on), then
 * the console until quit.
 */
public final class Game {
    private static final Logger LOG = LoggerFactory.getLogger("Launcher");

    private static boolean modsInitialized;
    /** Whether a client entrypoint ran: then the game has a client side. */
    private static boolean clientInitialized;

    private Game() {
    }

    public static int run(String worldName, String playerName, boolean cheats, InputStream in)
            throws ReflectiveOperationException {
        initMods();
        MinecraftServer server = new MinecraftServer(FabricLoader.getInstance().getGameDir(), worldName);
        server.setAllowCommands(cheats);
        server.startServer();
        ServerPlayer player = server.addPlayer(playerName);
        LOG.info("{} joined world {}", playerName, worldName);
        Minecraft client = clientInitialized ? new Minecraft(server, player) : null;
        return new Console(server, player, client).run(in);
    }

    /** Runs the mods' main, then client, entrypoints: once per process, like the game. */
    public static synchronized void initMods() throws ReflectiveOperationException {
        if (modsInitialized) return;
        modsInitialized = true;
        ClassLoader loader = Game.class.getClassLoader();
        for (String name : FabricLoaderImpl.INSTANCE.getEntrypoints("main")) {
            LOG.info("Entrypoint main: {}", name);
            ((ModInitializer) Class.forName(name, true, loader).getDeclaredConstructor().newInstance()).onInitialize();
        }
        // Client entrypoints run here whenever their class exists, unlike Fabric Loader, which
        // runs them only on a physical client and fails on a missing class.
        for (String name : FabricLoaderImpl.INSTANCE.getEntrypoints("client")) {
            // the client side of the mod may be absent from the build: then there is nothing to run
            if (loader.getResource(name.replace('.', '/') + ".class") == null) continue;
            LOG.info("Entrypoint client: {}", name);
            ((ClientModInitializer) Class.forName(name, true, loader).getDeclaredConstructor().newInstance()).onInitializeClient();
            clientInitialized = true;
        }
    }
}
