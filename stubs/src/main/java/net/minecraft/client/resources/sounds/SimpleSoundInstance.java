// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: a sound at a position, or (forUI,
// forMusic) heard at the listener.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier id;
    private final SoundSource source;
    private final float volume;
    private final float pitch;
    private final double x;
    private final double y;
    private final double z;
    private final boolean relative;

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        // The random source is ignored here, whereas Minecraft's SimpleSoundInstance uses it to
        // seed which variant of the sound is played.
        this(sound.location(), source, volume, pitch, x, y, z, false);
    }

    private SimpleSoundInstance(Identifier id, SoundSource source, float volume, float pitch, double x, double y, double z,
                                boolean relative) {
        this.id = id;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), SoundSource.MASTER, volume, pitch, 0, 0, 0, true);
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return forUI(sound.value(), pitch, 0.25F);
    }

    public static SimpleSoundInstance forMusic(SoundEvent sound) {
        return new SimpleSoundInstance(sound.location(), SoundSource.MUSIC, 1.0F, 1.0F, 0, 0, 0, true);
    }

    @Override public Identifier getIdentifier() { return id; }
    @Override public SoundSource getSource() { return source; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
    @Override public boolean isRelative() { return relative; }
}
