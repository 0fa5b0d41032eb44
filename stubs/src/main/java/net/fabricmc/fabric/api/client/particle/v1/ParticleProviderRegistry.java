// Stand-in for Fabric API's net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry: mods register a provider
// factory per particle type; on the type's first particle the factory gets the type's sprites, read from
// assets/<ns>/particles/<path>.json ({"textures": ["<ns>:<name>", ...]}, each file assets/<ns>/textures/particle/<name>.png).
// A mod type without that description fails loudly; a minecraft type (no vanilla assets here) gets one sprite of its own name.
package net.fabricmc.fabric.api.client.particle.v1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();
    private final Map<ParticleType<?>, PendingParticleFactory<?>> pending = new HashMap<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    private ParticleProviderRegistry() {}

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        pending.put(type, factory);
        providers.remove(type);
    }

    /** The provider of {@code type} (made on first use), or null if none is registered. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends ParticleOptions> ParticleProvider<T> provider(ParticleType<T> type) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(type);
        if (provider == null) {
            PendingParticleFactory<T> factory = (PendingParticleFactory<T>) pending.get(type);
            if (factory == null) return null;
            // Fabric API calls the factory when the particle engine is set up and fills in the
            // sprites while resources load. Here both happen at the first lookup, so a missing
            // description throws at the first particle of that type.
            provider = factory.create(new Sprites(loadSprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type))));
            providers.put(type, provider);
        }
        return provider;
    }

    private static List<TextureAtlasSprite> loadSprites(Identifier typeId) {
        if (typeId == null) throw new IllegalStateException("Particle type is not registered");
        String file = "assets/" + typeId.getNamespace() + "/particles/" + typeId.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ParticleProviderRegistry.class.getClassLoader();
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(file)) {
            if (in == null) {
                if (!Identifier.DEFAULT_NAMESPACE.equals(typeId.getNamespace())) {
                    throw new IllegalStateException("Missing particle description " + file + " for " + typeId);
                }
                sprites.add(new TextureAtlasSprite(typeId));
                return sprites;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement e : json.getAsJsonArray("textures")) {
                    Identifier name = Identifier.parse(e.getAsString());
                    TextureManager.requireTexture(Identifier.fromNamespaceAndPath(name.getNamespace(),
                            "textures/particle/" + name.getPath() + ".png"));
                    sprites.add(new TextureAtlasSprite(name));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        if (sprites.isEmpty()) throw new IllegalStateException("No textures in " + file);
        return sprites;
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteProvider sprites);
    }

    private record Sprites(List<TextureAtlasSprite> sprites) implements FabricSpriteProvider {
        @Override
        public List<TextureAtlasSprite> getSprites() {
            return sprites;
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }

        @Override
        public TextureAtlasSprite first() {
            return sprites.get(0);
        }
    }
}
