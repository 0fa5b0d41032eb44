// Stand-in for the game's keyboard and mouse: lines on standard input act as the player, 20 server ticks a second between.
package net.fabricmc.loader.impl.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code /command} runs a command as the player; {@code use X Y Z}, {@code break X Y Z}, {@code wait N},
 * {@code inv} (the player's slots: item, count, custom name),
 * {@code quit}; any other line is chat. End of input stops the server like {@code quit}. With the client side:
 * {@code title}, {@code pause}, {@code esc}, {@code press LABEL}, {@code f3}, {@code f3+f4} (the game mode switcher),
 * {@code tab} (the player list), {@code screen} (what the last frame drew, and its text), {@code sounds} (the sounds
 * the client played since last asked).
 */
final class Console {
    private static final Logger LOG = LoggerFactory.getLogger("Launcher");
    private static final long TICK_NANOS = 50_000_000L;
    /** Ticks the loop may fall behind before it gives up catching up (a slow tick, a long command). */
    private static final long MAX_LAG_TICKS = 20;

    private final MinecraftServer startServer;
    private final String playerName;
    /** The client, or null when the mod has no client side: then the started server is the game. */
    private final Minecraft client;

    Console(MinecraftServer server, ServerPlayer player, Minecraft client) {
        this.startServer = server;
        this.playerName = player.getGameProfile().name();
        this.client = client;
    }

    /** The running integrated server (null on the title screen after leaving the world). */
    private MinecraftServer server() {
        return client != null ? client.getSingleplayerServer() : startServer;
    }

    /** The player as the server knows them now (a respawn makes a new ServerPlayer). */
    private ServerPlayer player(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.getGameProfile().name().equals(playerName)) return p;
        }
        return null;
    }

    /** One game tick: the server's (unless the game is paused), then the client's tick and a frame. */
    private void tick() {
        MinecraftServer server = server();
        if (server != null && (client == null || !client.isPaused())) server.tickServer();
        if (client != null) {
            client.tick();
            client.renderFrame();
        }
    }

    /** Runs until quit or end of input; returns the exit code. */
    int run(InputStream in) {
        // a reader thread feeds the lines; an empty Optional marks the end of input
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) lines.add(Optional.of(line));
            } catch (IOException e) {
                LOG.warn("Reading input failed: {}", e.toString());
            }
            lines.add(Optional.empty());
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            long now = System.nanoTime();
            if (now - nextTick >= 0) {
                try {
                    tick();
                } catch (RuntimeException e) {
                    LOG.error("Exception ticking the server: the game crashed", e);
                    stop();
                    return 1;
                }
                nextTick += TICK_NANOS;
                if (System.nanoTime() - nextTick > MAX_LAG_TICKS * TICK_NANOS) nextTick = System.nanoTime();
                continue;
            }
            Optional<String> line;
            try {
                line = lines.poll(nextTick - now, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                line = Optional.empty();
            }
            if (line == null) continue;
            if (line.isEmpty()) {
                LOG.info("End of input");
                stop();
                return 0;
            }
            if (!handle(line.get().strip())) return 0;
            if (client != null && !client.isRunning()) {
                stop();
                return 0;
            }
        }
    }

    /** Acts out one line; false when the game is to end. */
    private boolean handle(String line) {
        if (line.isEmpty()) return true;
        LOG.info("> {}", line);
        String[] words = line.split("\\s+");
        MinecraftServer server = server();
        ServerPlayer player = server == null ? null : player(server);
        try {
            if (client != null && clientVerb(words, line)) return true;
            if (words[0].equals("quit")) {
                stop();
                return false;
            }
            if (words[0].equals("wait")) {
                Integer ticks = words.length == 2 ? parse(words[1]) : null;
                if (ticks == null || ticks < 0) LOG.warn("usage: wait N");
                else for (int i = 0; i < ticks; i++) tick();
                return true;
            }
            if (player == null) {
                LOG.warn("Not in a world: '{}' needs the player in the game", line);
                return true;
            }
            if (line.startsWith("/")) {
                server.performCommand(player, line.substring(1));
                return true;
            }
            switch (words[0]) {
                case "use", "break" -> {
                    BlockPos pos = words.length == 4 ? pos(words) : null;
                    if (pos == null) LOG.warn("usage: {} X Y Z", words[0]);
                    else if (words[0].equals("use")) server.useItemOn(player, pos);
                    else server.breakBlock(player, pos);
                }
                case "inv" -> printInventory(player);
                default -> server.chat(player, line);
            }
        } catch (RuntimeException e) {
            LOG.error("Exception running '{}'", line, e);
        }
        return true;
    }

    /** The client's verbs: the mouse and keys of the player; true when the line was one. */
    private boolean clientVerb(String[] words, String line) {
        switch (words[0]) {
            case "title" -> client.openTitleScreen();
            case "pause" -> client.openPauseScreen();
            case "esc" -> client.pressEscape();
            case "press" -> {
                if (!client.pressButton(line.substring(5).strip())) LOG.warn("No button '{}' to press", line.substring(5).strip());
            }
            case "f3" -> client.toggleDebugScreen();
            case "f3+f4" -> client.openGameModeSwitcher();
            case "tab" -> client.toggleTabList();
            case "screen" -> {
                client.lastFrameDrawn().forEach(drawn -> System.out.println("[frame] " + drawn));
                client.lastFrameText().forEach(text -> System.out.println("[screen-text] " + text));
            }
            case "sounds" -> client.soundsPlayed().forEach(sound -> System.out.println("[heard] " + sound));
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Each filled slot of the player's inventory as {@code [inv] SLOT: COUNT ITEM "NAME"}. */
    private static void printInventory(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            System.out.println("[inv] " + slot + ": " + stack.getCount() + " " + stack.getItem()
                    + (name == null ? "" : " \"" + name.getString() + "\""));
        }
        if (inventory.isEmpty()) System.out.println("[inv] empty");
    }

    private static BlockPos pos(String[] words) {
        Integer x = parse(words[1]), y = parse(words[2]), z = parse(words[3]);
        return x == null || y == null || z == null ? null : new BlockPos(x, y, z);
    }

    private static Integer parse(String word) {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void stop() {
        MinecraftServer server = server();
        if (server == null) return;
        LOG.info("Stopping the server");
        server.stopServer();
    }
}
