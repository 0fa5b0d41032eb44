// Stand-in for Minecraft's net.minecraft.client.Options: the client's settings (video, sound volumes, the F3 flag) and
// the resource packs the player picked, read from <gameDir>/options.txt (the line `resourcePacks:["vanilla","file/x.zip"]`).
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.sounds.SoundSource;

public class Options {
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 0.5);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    private final Map<SoundSource, OptionInstance<Double>> soundSources = new EnumMap<>(SoundSource.class);
    /** Whether the F3 debug screen is shown (public: the mod reads it by reflection). */
    public boolean renderDebug;
    /** The resource packs the player picked, by id, in order. */
    public final List<String> resourcePacks = new ArrayList<>();

    public Options(Path gameDir) {
        for (SoundSource source : SoundSource.values()) {
            soundSources.put(source, new OptionInstance<>("soundCategory." + source.name().toLowerCase(), 1.0));
        }
        Path file = gameDir.resolve("options.txt");
        if (!Files.isRegularFile(file)) return;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                // Only this line is read, while Minecraft's Options loads every setting from the
                // file.
                if (!line.startsWith("resourcePacks:")) continue;
                for (JsonElement id : JsonParser.parseString(line.substring("resourcePacks:".length())).getAsJsonArray()) {
                    resourcePacks.add(id.getAsString());
                }
            }
        } catch (IOException e) {
            // A read error throws here, while Minecraft logs a failed load and keeps the defaults.
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Selects the player's packs in the repository, as the game does at start (packs no longer there are skipped). */
    public void loadSelectedResourcePacks(PackRepository repository) {
        repository.setSelected(resourcePacks);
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

    /** This source's own slider. */
    public float getSoundSourceVolume(SoundSource source) {
        return soundSources.get(source).get().floatValue();
    }

    /** The volume a sound of this source plays at: its slider times the master slider. */
    public float getFinalSoundSourceVolume(SoundSource source) {
        double master = soundSources.get(SoundSource.MASTER).get();
        return (float) (source == SoundSource.MASTER ? master : master * soundSources.get(source).get());
    }
}
