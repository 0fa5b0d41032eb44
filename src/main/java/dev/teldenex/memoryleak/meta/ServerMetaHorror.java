/*
 * Runs the server-side meta-horror effects, driven by a tick hook, a chat hook and a death hook.
 * The tick hook records each player's position and activity about once a second and may send one
 * ambient chat line, gated by integrity, random rolls and two shared cooldowns. The chat hook only
 * stores recent lines, which the tick may later repeat under the speaker's name. On death, a
 * persistent counter in the dump folder chooses which text files to write, and later notes read
 * the recorded activity. All state is static, so it is shared by every server instance in the same
 * JVM.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public final class ServerMetaHorror {

    /**
     * One shared generator serves every random roll, so the outcome depends on the order in which
     * the branches below draw from it.
     */
    private static final Random RNG = new Random();

    /**
     * Both counters are in ticks and are decremented once per tick() call. Each ambient branch
     * needs both of them at zero; thresholds check only the global one.
     */
    private static int  chatCooldown       = 0;
    private static int  globalChatCooldown = 0;

    // -------- integrity threshold phrases (sent as system messages to every player) --------
    private static final boolean[] thresholdFired = new boolean[5];
    /**
     * Kept in descending order and paired by index with THRESHOLD_MSG and thresholdFired, so the
     * three arrays must keep the same length.
     */
    private static final int[]    THRESHOLDS = {70, 50, 30, 15, 5};

    private static final String[] THRESHOLD_MSG = {
            "Something in the world just shifted.",
            "The world is coming apart at the seams…",
            "The walls of memory will not hold.",
            "they woke up",
            "MEMORY LEAK CRITICAL"
    };

    private static final String[] WHISPERS = {
            "The world is coming apart at the seams…",
            "…did you see that?",
            "memory is failing",
            "it remembers you"
    };

    private static final String[] FAKE_DEATH = {
            " was erased from the world memory",
            " was lost to the leak",
            " stopped existing"
    };

    // -------- SELF-CHAT: server speaks AS a random player --------
    private static final String[] SELF_CHAT = {
            "i am here",
            "do not look back",
            "you have been here before",
            "behind you",
            "i remember you"
    };

    private ServerMetaHorror() {}

    /** Hook: player died. Writes the memory dump (once config allows). */
    public static void onDeath(ServerPlayer player, DamageSource source) {
        // When metaEffects is off, no dump is written and the persistent death counter is not
        // advanced either.
        if (!MemoryLeakConfig.get().metaEffects) return;
        writeDump(player);
    }

    /** Hook: server tick. Threshold phrases + chat repeat + self-chat + fake deaths + false waypoints. */
    public static void tick(MinecraftServer server, double integrity) {
        if (!MemoryLeakConfig.get().metaEffects) return;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) return;

        // Runs before the cooldown and threshold checks so the action log keeps filling even on
        // ticks that end early.
        recordActions(players);

        if (globalChatCooldown > 0) globalChatCooldown--;
        if (chatCooldown > 0)       chatCooldown--;

        // ---- integrity threshold phrases as server chat ----
        int iv = (int) Math.round(integrity);
        // A long drop can cross several thresholds in one tick, but only the first one fires
        // because it sets the global cooldown. Example: at integrity 49.6, iv is 50, so index 0
        // (70) fires and index 1 (50) waits 600 ticks until the cooldown clears.
        for (int i = 0; i < THRESHOLDS.length; i++) {
            if (iv <= THRESHOLDS[i] && !thresholdFired[i]) {
                if (globalChatCooldown <= 0) {
                    thresholdFired[i] = true;
                    broadcast(players, THRESHOLD_MSG[i]);
                    globalChatCooldown = 600;   // min 30s between ANY ambient chat line
                }
                // don't set "fired" while the global cooldown blocks it -> fires when it clears
            } else if (iv >= THRESHOLDS[i] + 6) {
                thresholdFired[i] = false;      // climbed back above -> re-arm
            }
        }

        // ---- REPEAT MIMIC (rare, under cooldowns) ----
        // The server pulls a player's OWN line out of memory and says it back.
        // Explicit opt-in only (chatRepeat), below the configured integrity.
        if (MemoryLeakConfig.get().chatRepeat
                && integrity < MemoryLeakConfig.get().chatRepeatIntegrity
                && chatCooldown <= 0 && globalChatCooldown <= 0 && RNG.nextInt(16000) == 0) {
            // The victim is picked before checking for stored lines. A player with no stored chat
            // simply lets the tick fall through to the self-chat roll.
            ServerPlayer victim = players.get(RNG.nextInt(players.size()));
            Deque<String> dq = CHAT.get(victim.getUUID());
            if (dq != null && !dq.isEmpty()) {
                List<String> lines = new ArrayList<>(dq);
                String line = lines.get(RNG.nextInt(lines.size()));
                // This gives a per-effect pause of 9600 to 19199 ticks, on top of the 3600-tick
                // global pause.
                chatCooldown       = 9600 + RNG.nextInt(9600);
                globalChatCooldown = 3600;
                broadcast(players, "<" + victim.getName().getString() + "> " + line);
                // Returning here means the self-chat and desperate branches are not rolled again
                // on the same tick.
                return;
            }
        }

        // ---- SELF-CHAT: server talking as a player (integrity below 18) ----
        // The server speaks on its own, with a random player's name. Rare.
        if (integrity < 18.0 && chatCooldown <= 0 && globalChatCooldown <= 0 && RNG.nextInt(18000) == 0) {
            // Self-chat sets the longest per-effect cooldown, 14400 to 28799 ticks.
            chatCooldown       = 14400 + RNG.nextInt(14400);
            globalChatCooldown = 3600;
            ServerPlayer victim = players.get(RNG.nextInt(players.size()));
            broadcast(players, "<" + victim.getName().getString() + "> "
                    + SELF_CHAT[RNG.nextInt(SELF_CHAT.length)]);
            return;
        }

        // ---- DESPERATE tricks (integrity below 25) ----
        if (integrity < 25.0 && chatCooldown <= 0 && globalChatCooldown <= 0 && RNG.nextInt(13000) == 0) {
            chatCooldown = 9600  + RNG.nextInt(9600);
            globalChatCooldown = 3600;
            // Below 12 there is a 1-in-2 fake death. Otherwise, including below 12 when the coin
            // fails, there is a 1-in-3 coordinate line and otherwise a whisper.
            if (integrity < 12.0 && RNG.nextBoolean()) {
                ServerPlayer victim = players.get(RNG.nextInt(players.size()));
                broadcast(players, victim.getName().getString()
                        + FAKE_DEATH[RNG.nextInt(FAKE_DEATH.length)]);
            } else if (RNG.nextInt(3) == 0) {
                ServerPlayer who = players.get(RNG.nextInt(players.size()));
                BlockPos bp = who.blockPosition();
                // The coordinates come from the chosen player's current block position, so they
                // point at a real place.
                broadcast(players, "i was here: [" + bp.getX() + ", "
                        + bp.getY() + ", " + bp.getZ() + "]");
            } else {
                broadcast(players, WHISPERS[RNG.nextInt(WHISPERS.length)]);
            }
        }
    }

    /** Deterministic trigger (command): force one ambient whisper. */
    public static boolean forceWhisper(MinecraftServer server) {
        // None of the force commands checks metaEffects, integrity or either cooldown, and none
        // changes the cooldowns. Any exception becomes a false return.
        try {
            List<ServerPlayer> players = server.getPlayerList().getPlayers();
            if (players.isEmpty()) return false;
            broadcast(players, WHISPERS[RNG.nextInt(WHISPERS.length)]);
            return true;
        } catch (Throwable ignore) { return false; }
    }

    /** Deterministic trigger (command): force one self-chat line. */
    public static boolean forceSelfChat(MinecraftServer server) {
        try {
            List<ServerPlayer> players = server.getPlayerList().getPlayers();
            if (players.isEmpty()) return false;
            // Unlike the tick path, this speaks under any online player's name without looking at
            // stored chat.
            ServerPlayer victim = players.get(RNG.nextInt(players.size()));
            broadcast(players, "<" + victim.getName().getString() + "> "
                    + SELF_CHAT[RNG.nextInt(SELF_CHAT.length)]);
            return true;
        } catch (Throwable ignore) { return false; }
    }

    /** Deterministic trigger (command): force one fake death. */
    public static boolean forceFakeDeath(MinecraftServer server) {
        try {
            List<ServerPlayer> players = server.getPlayerList().getPlayers();
            if (players.isEmpty()) return false;
            ServerPlayer victim = players.get(RNG.nextInt(players.size()));
            broadcast(players, victim.getName().getString()
                    + FAKE_DEATH[RNG.nextInt(FAKE_DEATH.length)]);
            return true;
        } catch (Throwable ignore) { return false; }
    }

    /**
     * One Component is built and reused for every recipient. The text goes out as a system
     * message, so the "<name>" prefix only imitates player chat.
     */
    private static void broadcast(List<ServerPlayer> players, String text) {
        Component c = Component.literal(text);
        for (ServerPlayer p : players) p.sendSystemMessage(c);
    }

    // ============================================================
    // SELF-CHAT MEMORY — remembers what you said, says it back later.
    // ============================================================
    private static final Map<UUID, Deque<String>> CHAT    = new HashMap<>();

    /** Hook: player sent a chat message. Just stores it — mimicking is done by the tick. */
    public static void recordChat(ServerPlayer player, String text) {
        if (player == null || text == null) return;
        String t = text.strip();
        if (t.isEmpty()) return;
        // Lines are stripped and then cut to 96 characters. The deque keeps the newest 8, so a
        // ninth line drops the oldest one.
        if (t.length() > 96) t = t.substring(0, 96);
        Deque<String> dq = CHAT.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
        dq.addLast(t);
        while (dq.size() > 8) dq.removeFirst();
    }

    // ============================================================
    // BLACK BOX — a timestamped log of whatever the player actually did.
    // ============================================================
    private static final Map<UUID, Deque<String>> ACTIONS = new HashMap<>();
    /**
     * Counts tick() calls that had at least one player online, so a server with no players pauses
     * the one-second cadence.
     */
    private static int actionTick = 0;

    private static void recordActions(List<ServerPlayer> players) {
        if (++actionTick < 20) return;   // once per second
        actionTick = 0;
        // Wall-clock time, not game time. Every player in the same pass gets the same stamp.
        String stamp = new SimpleDateFormat("HH:mm:ss").format(new Date());
        for (ServerPlayer p : players) {
            BlockPos pos = p.blockPosition();
            String what;
            // Only one state is recorded, in priority order. A player who is sprinting while in
            // water is logged as "running".
            if (p.isSprinting()) what = "running";
            else if (p.isInWater()) what = "in water";
            else if (p.isCrouching()) what = "crouching";
            else what = "standing still";
            String line = stamp + "  [" + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                    + "]  " + what + "  hp=" + Math.round(p.getHealth());
            // The newest 12 lines are kept, which is about twelve seconds at one line per call
            // cycle.
            Deque<String> dq = ACTIONS.computeIfAbsent(p.getUUID(), k -> new ArrayDeque<>());
            dq.addLast(line);
            while (dq.size() > 12) dq.removeFirst();
        }
    }

    /** Writes a timestamped crash file per death, plus extra notes as the death count grows. */
    private static void writeDump(ServerPlayer player) {
        try {
            Path dir = resolveDir();
            Files.createDirectories(dir);

            // The counter is bumped before any note is written, so a later write failure still
            // counts the death. The count lives in the folder, not per player, so all players'
            // deaths share it.
            int deaths = bumpDeathCount(dir);
            String ts  = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            BlockPos pos = player.blockPosition();
            String name  = player.getName().getString();

            // 1) crash dump — written to the dump folder
            String body = "MEMORY LEAK :: memory dump\r\n"
                    + "TIME: " + ts + "\r\n"
                    + "PLAYER: " + name + "\r\n"
                    + "DEATHS RECORDED: " + deaths + "\r\n"
                    + "POSITION: X=" + pos.getX() + " Y=" + pos.getY() + " Z=" + pos.getZ() + "\r\n"
                    + "INTEGRITY: leaking\r\n"
                    + "\r\n"
                    + "The save remembers what you will not.\r\n"
                    + "Every death writes one more line it cannot delete.\r\n"
                    + "\r\n"
                    + "You died here.\r\n"
                    + "Don't come back.\r\n";
            // Adding the count to the timestamp keeps file names distinct when two deaths happen
            // in the same second.
            Files.writeString(dir.resolve("crash-" + ts + "-" + deaths + ".txt"), body);

            // 2) "i see you" — gated at death #4
            if (deaths >= 4) {
                String msg = "You died at [" + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                        + "]. I remembered.\r\n"
                        + "Integrity does not forgive. Integrity only keeps.\r\n";
                // From the fourth death on, this single file is overwritten each time and names
                // the newest death's position.
                Files.writeString(dir.resolve("i_see_you.txt"), msg);
            }

            // 3) PLAYER MEMORY — a note per death-place, holding what he ACTUALLY did.
            if (deaths >= 11) {
                Path mem = dir.resolve("memories");
                Files.createDirectories(mem);
                StringBuilder sb = new StringBuilder();
                sb.append("MEMORY :: ").append(name).append("\r\n");
                sb.append("died at [").append(pos.getX()).append(",").append(pos.getY())
                        .append(",").append(pos.getZ()).append("]\r\n");
                // The lines listed here are the stored action deque, up to 12 entries at one per
                // second.
                sb.append("\r\nlast 10 seconds:\r\n");
                Deque<String> dq = ACTIONS.get(player.getUUID());
                if (dq != null && !dq.isEmpty()) {
                    for (String l : dq) sb.append("  ").append(l).append("\r\n");
                } else {
                    sb.append("  (no memory)\r\n");
                }
                sb.append("\r\nI was watching all of it.\r\n");
                // Named by block coordinates, so a later death at the same block overwrites that
                // note.
                String fname = pos.getX() + "_" + pos.getY() + "_" + pos.getZ() + ".txt";
                Files.writeString(mem.resolve(fname), sb.toString());
            }

            // 4) OPEN_ME — death #21+
            if (deaths >= 21) {
                String msg = "OPEN_ME\r\n"
                        + "\r\n"
                        + "I know where you sleep.\r\n"
                        + restPosition(player)
                        + "\r\n"
                        + "The leak reached your side of the screen a long time ago.\r\n";
                // From death 21 on, this overwrites one file with the rest position from
                // restPosition.
                Files.writeString(dir.resolve("OPEN_ME.txt"), msg);
            }
        } catch (Throwable t) {
            // Any failure, including a bad folder path, is logged and swallowed so death handling
            // goes on.
            MemoryLeak.LOGGER.warn("[Memory Leak] could not write memory dump", t);
        }
    }

    /** Where the player last actually stood (newest action line) — for OPEN_ME. */
    private static String restPosition(ServerPlayer player) {
        try {
            Deque<String> dq = ACTIONS.get(player.getUUID());
            if (dq != null && !dq.isEmpty()) {
                // Returns the whole newest action line, with its stamp, position, activity and hp,
                // which can be up to about a second old.
                return "last resting place: " + dq.peekLast();
            }
        } catch (Throwable ignore) {}
        BlockPos p = player.blockPosition();
        // Used when no action was ever recorded for this player, for example a death within the
        // first second online.
        return "last resting place: [" + p.getX() + "," + p.getY() + "," + p.getZ() + "]";
    }

    /** Persistent death counter in a hidden `.memory` file (survives world reloads). */
    private static int bumpDeathCount(Path dir) {
        Path counter = dir.resolve(".memory");
        int n = 0;
        try {
            if (Files.isRegularFile(counter)) {
                // A missing, unreadable or non-numeric file leaves n at 0, so the count restarts
                // at 1.
                n = Integer.parseInt(Files.readString(counter).trim());
            }
        } catch (Throwable ignore) {}
        n++;
        // If the write fails, the incremented value is still returned but not stored, so the next
        // death reads the older number again.
        try { Files.writeString(counter, Integer.toString(n)); } catch (Throwable ignore) {}
        return n;
    }

    /** Where the dump is written: configured folder on the Desktop, else gameDir/memoryleak. */
    private static Path resolveDir() {
        String folder = MemoryLeakConfig.get().metaDumpFolderName;
        // A null or blank setting falls back to the fixed folder name.
        if (folder == null || folder.isBlank()) folder = "DO_NOT_OPEN";

        if (MemoryLeakConfig.get().metaDeathLogToDesktop) {
            Path desktop = findDesktop();
            if (desktop != null) {
                MemoryLeak.devLog("[Memory Leak] memory dump folder: " + desktop.resolve(folder));
                return desktop.resolve(folder);
            }
        }
        // The fallback is used both when the Desktop option is off and when no Desktop folder is
        // found.
        Path fallback = FabricLoader.getInstance().getGameDir()
                .resolve("memoryleak").resolve(folder);
        MemoryLeak.devLog("[Memory Leak] no Desktop found; memory dump folder: " + fallback);
        return fallback;
    }

    /** Probe common Desktop locations (handles OneDrive redirection). */
    private static Path findDesktop() {
        // Roots are checked in the order added: user.home, USERPROFILE, then the two sync-folder
        // environment variables. Duplicate roots are simply probed twice.
        List<Path> roots = new ArrayList<>();
        String home = System.getProperty("user.home");
        if (home != null) roots.add(Paths.get(home));
        String up = System.getenv("USERPROFILE");
        if (up != null) roots.add(Paths.get(up));
        // OneDrive-redirected Desktop
        String oneDrive = System.getenv("OneDrive");
        if (oneDrive != null) roots.add(Paths.get(oneDrive));
        String oneDriveC = System.getenv("OneDriveConsumer");
        if (oneDriveC != null) roots.add(Paths.get(oneDriveC));

        String[] names = {"Desktop", "OneDrive/Desktop", "Рабочий стол",
                "OneDrive/Рабочий стол"};
        // For each root, the four subfolder names are tried in order. The first existing directory
        // wins, and null means none matched.
        for (Path root : roots) {
            for (String n : names) {
                Path d = root.resolve(n);
                if (Files.isDirectory(d)) return d;
            }
        }
        return null;
    }
}
