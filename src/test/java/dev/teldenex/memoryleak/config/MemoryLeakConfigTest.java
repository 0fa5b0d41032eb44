package dev.teldenex.memoryleak.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.impl.launch.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod reads its config once, when the game starts it; the tests' own game started it long ago with the file it
 * found. So this test starts a game of its own, in a new process, as the README's start does.
 */
class MemoryLeakConfigTest {

    @Test
    void startReadsTheFileRepairsDifficultyAndWritesTheFiveFields(@TempDir Path game) throws Exception {
        Path file = game.resolve("config").resolve("memoryleak.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"difficulty\": \"NIGHTMARE\", \"language\": \"ru\", \"postShaders\": false}");
        Path console = game.resolve("console.txt");
        Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                Launcher.class.getName(), "--gameDir", game.toString())
                .redirectErrorStream(true).redirectOutput(console.toFile()).start();
        start.getOutputStream().close();   // nothing typed: the game starts, then quits
        assertTrue(start.waitFor(5, TimeUnit.MINUTES), "still running after five minutes");
        assertEquals(0, start.exitValue(), Files.readString(console));

        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(Set.of("difficulty", "language", "allowNonOpDevCode", "postEffects", "postShaders"), json.keySet());
        assertEquals("NORMAL", json.get("difficulty").getAsString(), "an unknown difficulty is repaired");
        assertEquals("ru", json.get("language").getAsString());
        assertFalse(json.get("postShaders").getAsBoolean());
        assertTrue(json.get("postEffects").getAsBoolean(), "a missing field keeps its default");
    }
}
