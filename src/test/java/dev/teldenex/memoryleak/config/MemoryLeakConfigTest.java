package dev.teldenex.memoryleak.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.world.IntegrityMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class MemoryLeakConfigTest {

    @Test
    void loadWritesTheFiveFieldsReadsChangesAndRepairsDifficulty() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("memoryleak.json");
        Files.deleteIfExists(file);
        MemoryLeakConfig.load();
        String defaults = Files.readString(file);
        try {
            JsonObject json = JsonParser.parseString(defaults).getAsJsonObject();
            assertEquals(Set.of("difficulty", "language", "allowNonOpDevCode", "postEffects", "postShaders"),
                    json.keySet());

            json.addProperty("difficulty", "HARD");
            json.addProperty("language", "ru");
            Files.writeString(file, json.toString());
            MemoryLeakConfig.load();
            assertEquals(IntegrityMode.HARD, MemoryLeakConfig.get().difficulty);
            assertEquals("ru", MemoryLeakConfig.get().language);

            json.addProperty("difficulty", "NIGHTMARE");
            Files.writeString(file, json.toString());
            MemoryLeakConfig.load();
            assertEquals(IntegrityMode.NORMAL, MemoryLeakConfig.get().difficulty);
        } finally {
            Files.writeString(file, defaults);
            MemoryLeakConfig.load();
        }
    }
}
