// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: no audio; each sound played is printed as
// `[client-sound] id volume pitch` (with `@x,y,z` for a sound in the world, `muted` when its volume slider is at 0)
// and kept until the host takes the list. Sounds count as playing until stopped (no audio, so no end).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final Options options;
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<String> played = new ArrayList<>();

    public SoundManager(Options options) {
        this.options = options;
    }

    public void play(SoundInstance sound) {
        StringBuilder line = new StringBuilder(sound.getIdentifier().toString())
                .append(String.format(Locale.ROOT, " %.2f %.2f", sound.getVolume(), sound.getPitch()));
        if (!sound.isRelative()) {
            line.append(String.format(Locale.ROOT, " @%.1f,%.1f,%.1f", sound.getX(), sound.getY(), sound.getZ()));
        }
        if (options.getFinalSoundSourceVolume(sound.getSource()) <= 0.0F) line.append(" muted");
        played.add(line.toString());
        playing.add(sound);
        System.out.println("[client-sound] " + line);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Stops every playing sound. */
    public void stop() {
        if (playing.isEmpty()) return;
        System.out.println("[client-sound] stopped " + playing.size() + " sound(s)");
        playing.clear();
    }

    /** The sounds played since the last call (as printed), then forgets them. */
    public List<String> takePlayed() {
        List<String> out = new ArrayList<>(played);
        played.clear();
        return out;
    }
}
