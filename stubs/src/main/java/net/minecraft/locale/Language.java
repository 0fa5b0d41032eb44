// Stand-in for Minecraft's net.minecraft.locale.Language: the current translation table (key -> text);
// by default empty, so a key translates to itself. The client installs its lookup with inject().
package net.minecraft.locale;

import java.util.Map;

public class Language {
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> table;

    public Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }
}
