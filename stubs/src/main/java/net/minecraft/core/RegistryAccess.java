// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: finds a registry by its key: the built-in ones, plus a
// server's own STRUCTURE registry, read from the data files data/<ns>/worldgen/structure/<path>.json on the class path.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public interface RegistryAccess {
    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    /** The built-in registries plus this server's structures (call after the mods registered their structure types). */
    static RegistryAccess forServer() {
        Map<ResourceKey<?>, Registry<?>> all = new LinkedHashMap<>();
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
        loadStructures(structures);
        // Only these nine registries exist here, while Minecraft's registry access also holds the
        // data-driven ones, such as biomes.
        for (Registry<?> r : new Registry<?>[] {BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.CREATIVE_MODE_TAB, BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.SOUND_EVENT,
                BuiltInRegistries.STRUCTURE_PIECE, BuiltInRegistries.STRUCTURE_TYPE, structures}) {
            all.put(r.key(), r);
        }
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> r = all.get(key);
                if (r == null) throw new IllegalStateException("Missing registry: " + key);
                return (Registry<E>) r;
            }
        };
    }

    /** Each structure file names its "type" (a registered StructureType), whose codec makes the structure. */
    private static void loadStructures(MappedRegistry<Structure> structures) {
        ClassLoader loader = RegistryAccess.class.getClassLoader();
        TreeSet<String> namespaces = new TreeSet<>();
        // Only namespaces that own a registered structure type are searched, so structure files in
        // any other namespace are never loaded. Minecraft loads structures from every namespace in
        // its data packs.
        for (Identifier typeId : BuiltInRegistries.STRUCTURE_TYPE.keySet()) namespaces.add(typeId.getNamespace());
        for (String ns : namespaces) {
            String dir = "data/" + ns + "/worldgen/structure/";
            for (String path : listJson(loader, dir)) {
                try (InputStream in = loader.getResourceAsStream(dir + path)) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    Identifier typeId = Identifier.parse(json.get("type").getAsString());
                    StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.getValue(typeId);
                    if (type == null) throw new IllegalStateException("Unknown structure type " + typeId + " in " + dir + path);
                    Identifier id = Identifier.fromNamespaceAndPath(ns, path.substring(0, path.length() - ".json".length()));
                    // Only "type" is read from the file: the codec decodes an empty CompoundTag,
                    // so all other fields of the JSON are ignored. Minecraft decodes the whole
                    // JSON through the type's codec.
                    structures.register(ResourceKey.create(Registries.STRUCTURE, id), type.codec().decode(new CompoundTag()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /** Paths (relative to dir) of the .json resources under dir, in class-path folders and jars. */
    private static Set<String> listJson(ClassLoader loader, String dir) {
        Set<String> out = new TreeSet<>();
        try {
            for (Enumeration<URL> urls = loader.getResources(dir); urls.hasMoreElements(); ) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    for (JarEntry e : java.util.Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                        if (e.getName().startsWith(dir) && e.getName().endsWith(".json")) out.add(e.getName().substring(dir.length()));
                    }
                } else if (url.getProtocol().equals("file")) {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(f -> f.toString().endsWith(".json"))
                                .forEach(f -> out.add(root.relativize(f).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
