// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: no audio; each sound played is resolved through its
// namespace's assets/<ns>/sounds.json to the file it would play, printed as `[client-sound] id volume pitch` (with
// `@x,y,z` for a sound in the world, `muted` when its volume slider is at 0, `-> file` for a mod sound) and kept until the
// host takes the list; its subtitle, if sounds.json names one, is printed as `[subtitle] text` through the client's
// translation lookup. Sounds count as playing until stopped (no audio, so no end); a playing sound stopped on its own is
// printed as `[client-sound] stopped id volume pitch`.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SoundManager {
    private final Options options;
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<String> played = new ArrayList<>();
    /** Each namespace's sounds.json, read on first use. */
    private final Map<String, JsonObject> soundsJson = new HashMap<>();

    public SoundManager(Options options) {
        this.options = options;
    }

    public void play(SoundInstance sound) {
        JsonObject entry = entry(sound.getIdentifier());
        String file = entry == null ? null : file(sound.getIdentifier(), entry);
        StringBuilder line = new StringBuilder(sound.getIdentifier().toString())
                .append(String.format(Locale.ROOT, " %.2f %.2f", sound.getVolume(), sound.getPitch()));
        if (!sound.isRelative()) {
            line.append(String.format(Locale.ROOT, " @%.1f,%.1f,%.1f", sound.getX(), sound.getY(), sound.getZ()));
        }
        if (options.getFinalSoundSourceVolume(sound.getSource()) <= 0.0F) line.append(" muted");
        if (file != null) line.append(" -> ").append(file);
        played.add(line.toString());
        playing.add(sound);
        System.out.println("[client-sound] " + line);
        if (entry != null && entry.has("subtitle")) {
            System.out.println("[subtitle] " + Component.translatable(entry.get("subtitle").getAsString()).getString());
        }
    }

    /**
     * A sound event's entry in assets/<ns>/sounds.json; null for the vanilla game's events, which need none here. A mod
     * event missing from its sounds.json throws.
     */
    private JsonObject entry(Identifier event) {
        if (Identifier.DEFAULT_NAMESPACE.equals(event.getNamespace())) return null;
        JsonObject events = soundsJson.computeIfAbsent(event.getNamespace(), SoundManager::readSoundsJson);
        JsonObject entry = events.has(event.getPath()) ? events.getAsJsonObject(event.getPath()) : null;
        if (entry == null || !entry.has("sounds") || entry.getAsJsonArray("sounds").isEmpty()) {
            // Minecraft only logs an unknown sound event and plays nothing; this stub throws
            // instead.
            throw new IllegalStateException("Sound event " + event + " is missing from assets/" + event.getNamespace()
                    + "/sounds.json");
        }
        return entry;
    }

    /** The file a sound event plays (the first sound of its entry); a missing file throws. */
    private static String file(Identifier event, JsonObject entry) {
        JsonElement first = entry.getAsJsonArray("sounds").get(0);
        Identifier name = Identifier.parse(first.isJsonObject()
                ? first.getAsJsonObject().get("name").getAsString() : first.getAsString());
        String file = "assets/" + name.getNamespace() + "/sounds/" + name.getPath() + ".ogg";
        if (loader().getResource(file) == null) {
            // Minecraft logs a missing sound file and leaves it out of the event; this stub
            // throws.
            throw new IllegalStateException("Sound file " + file + " of sound event " + event + " is missing");
        }
        return file;
    }

    private static JsonObject readSoundsJson(String namespace) {
        String file = "assets/" + namespace + "/sounds.json";
        try (InputStream in = loader().getResourceAsStream(file)) {
            if (in == null) return new JsonObject();
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : SoundManager.class.getClassLoader();
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void stop(SoundInstance sound) {
        if (!playing.remove(sound)) return;
        System.out.println("[client-sound] stopped " + sound.getIdentifier()
                + String.format(Locale.ROOT, " %.2f %.2f", sound.getVolume(), sound.getPitch()));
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
