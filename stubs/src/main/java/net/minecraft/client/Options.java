// Stand-in for Minecraft's net.minecraft.client.Options: the client's settings (video, sound volumes, the F3 flag).
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 0.5);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    private final Map<SoundSource, OptionInstance<Double>> soundSources = new EnumMap<>(SoundSource.class);
    /** Whether the F3 debug screen is shown (public: the mod reads it by reflection). */
    public boolean renderDebug;

    public Options() {
        for (SoundSource source : SoundSource.values()) {
            soundSources.put(source, new OptionInstance<>("soundCategory." + source.name().toLowerCase(), 1.0));
        }
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Double> gamma() {
        return gamma;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
        return soundSources.get(source);
    }

    /** The volume a sound of this source plays at: its slider times the master slider. */
    public float getFinalSoundSourceVolume(SoundSource source) {
        double master = soundSources.get(SoundSource.MASTER).get();
        return (float) (source == SoundSource.MASTER ? master : master * soundSources.get(source).get());
    }
}
