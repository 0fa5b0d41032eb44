// Stand-in for Minecraft's net.minecraft.client.resources.language.ClientLanguage: the client's translation table. Holds
// the en_us text of the keys the host itself shows (menu buttons and titles); every translation on the client goes
// through getOrDefault(String, String).
package net.minecraft.client.resources.language;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.locale.Language;

public class ClientLanguage extends Language {
    private final Map<String, String> storage;

    private ClientLanguage(Map<String, String> storage) {
        super(storage);
        this.storage = storage;
    }

    /** The table of a language; only en_us has text, any other code falls back to the keys. */
    public static ClientLanguage loadFrom(String languageCode) {
        Map<String, String> table = new HashMap<>();
        if ("en_us".equals(languageCode)) {
            table.put("menu.singleplayer", "Singleplayer");
            table.put("menu.multiplayer", "Multiplayer");
            table.put("menu.options", "Options...");
            table.put("menu.quit", "Quit Game");
            table.put("menu.game", "Game Menu");
            table.put("menu.returnToGame", "Back to Game");
            table.put("menu.returnToMenu", "Save and Quit to Title");
            table.put("menu.disconnect", "Disconnect");
            table.put("menu.paused", "Game Paused");
            table.put("title.singleplayer", "Singleplayer");
            table.put("debug.gamemodes.select_next", "%s Next");
            table.put("gameMode.creative", "Creative Mode");
            table.put("gameMode.survival", "Survival Mode");
            table.put("gameMode.adventure", "Adventure Mode");
            table.put("gameMode.spectator", "Spectator Mode");
        }
        return new ClientLanguage(Map.copyOf(table));
    }

    @Override
    public String getOrDefault(String key, String fallback) {
        return storage.getOrDefault(key, fallback);
    }
}
