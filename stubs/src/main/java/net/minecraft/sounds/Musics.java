// Stand-in for Minecraft's net.minecraft.sounds.Musics: the situational music of the title menu and of the game.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class Musics {
    public static final Music MENU = new Music(event("music.menu"), 20, 600, true);
    public static final Music GAME = new Music(event("music.game"), 12000, 24000, false);

    private Musics() {}

    private static Holder<SoundEvent> event(String path) {
        return Holder.direct(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path)));
    }
}
