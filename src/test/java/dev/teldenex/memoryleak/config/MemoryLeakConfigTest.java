package dev.teldenex.memoryleak.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.teldenex.memoryleak.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod reads its config once, when the game starts it; the tests' own game started it long ago with the file it
 * found. So this test starts a game of its own, in a new process, as the README's start does.
 */
class MemoryLeakConfigTest {

    @Test
    void startReadsTheFileRepairsDifficultyWritesTheFiveFieldsAndSwitchesTheEffects(@TempDir Path game) throws Exception {
        Path file = game.resolve("config").resolve("memoryleak.json");
        Files.createDirectories(file.getParent());
        // The file has an unknown difficulty, a language and both effects off, and no
        // allowNonOpDevCode field.
        Files.writeString(file, "{\"difficulty\": \"NIGHTMARE\", \"language\": \"ru\", \"postEffects\": false, "
                + "\"postShaders\": false}");
        // The launched game reads the file as it starts, then runs these console lines in order.
        String out = TestGame.launch(game, "/ml code 1931\n/ml client 14 0\nwait 3\nscreen\n");
        assertTrue(out.contains("Dev mode on."), out);
        assertFalse(out.contains("I SEE YOU."), "postEffects false: no overlay");
        assertFalse(out.contains("[post]"), "postShaders false: the post chain gets no MLData");

        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // At start the mod rewrites the file with exactly these five fields.
        assertEquals(Set.of("difficulty", "language", "allowNonOpDevCode", "postEffects", "postShaders"), json.keySet());
        assertEquals("NORMAL", json.get("difficulty").getAsString(), "an unknown difficulty is repaired");
        assertEquals("ru", json.get("language").getAsString());
        assertFalse(json.get("postShaders").getAsBoolean() || json.get("postEffects").getAsBoolean());
        assertFalse(json.get("allowNonOpDevCode").getAsBoolean(), "a missing field keeps its default");
    }
}
