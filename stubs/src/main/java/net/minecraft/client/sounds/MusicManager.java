// Stand-in for Minecraft's net.minecraft.client.sounds.MusicManager: starts the situational music (menu or game) after
// a delay, and a new track some time after the current one is stopped.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.minecraft.util.RandomSource;

public class MusicManager {
    private final Minecraft minecraft;
    private final RandomSource random = RandomSource.create();
    private SoundInstance currentMusic;
    private Music currentType;
    private int nextSongDelay = 100;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void tick() {
        Music music = minecraft.getSituationalMusic();
        if (currentMusic != null) {
            // With the stub SoundManager a track stays active until it is stopped, so this branch
            // never sees a track end by itself as it would in Minecraft.
            if (!minecraft.getSoundManager().isActive(currentMusic)) {
                currentMusic = null;
                nextSongDelay = Math.min(nextSongDelay, delay(music));
            } else if (music != currentType && music.replaceCurrentMusic()) {
                stopPlaying();
                nextSongDelay = random.nextInt(Math.max(1, music.minDelay() / 2));
            }
        }
        nextSongDelay = Math.min(nextSongDelay, music.maxDelay());
        if (currentMusic == null && nextSongDelay-- <= 0) startPlaying(music);
    }

    public void startPlaying(Music music) {
        currentType = music;
        currentMusic = SimpleSoundInstance.forMusic(music.sound().value());
        minecraft.getSoundManager().play(currentMusic);
        nextSongDelay = Integer.MAX_VALUE;
    }

    /** Stops the current track; the next one comes 100 ticks later at the earliest. */
    public void stopPlaying() {
        if (currentMusic != null) {
            minecraft.getSoundManager().stop(currentMusic);
            currentMusic = null;
            currentType = null;
            nextSongDelay = 100;
        } else {
            nextSongDelay = (int) Math.min(Integer.MAX_VALUE, nextSongDelay + 100L);
        }
    }

    private int delay(Music music) {
        return music.minDelay() + random.nextInt(Math.max(1, music.maxDelay() - music.minDelay()));
    }
}
