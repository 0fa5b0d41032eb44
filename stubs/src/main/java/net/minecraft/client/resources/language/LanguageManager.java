// Stand-in for Minecraft's net.minecraft.client.resources.language.LanguageManager: the selected language; installs its
// ClientLanguage as the game's Language.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class LanguageManager {
    private String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String code) {
        this.selected = code;
    }

    /** Loads the selected language's table and makes it the one Component.translatable reads. */
    public void reload() {
        Language.inject(ClientLanguage.loadFrom(selected));
    }
}
