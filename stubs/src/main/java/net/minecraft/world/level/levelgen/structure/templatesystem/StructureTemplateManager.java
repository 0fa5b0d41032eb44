// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: finds
// structure templates by id in the game's and mods' data (data/<namespace>/structure/<path>.nbt on the class path).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    private final Map<Identifier, Optional<StructureTemplate>> cache = new HashMap<>();

    public StructureTemplateManager() {
    }

    public Optional<StructureTemplate> get(Identifier id) {
        return cache.computeIfAbsent(id, StructureTemplateManager::load);
    }

    private static Optional<StructureTemplate> load(Identifier id) {
        // Looks only on the class path, while the game also checks the world's generated structure
        // folder.
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream raw = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (raw == null) return Optional.empty();
            DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw)));
            StructureTemplate template = new StructureTemplate();
            template.load(BuiltInRegistries.BLOCK, NbtIo.read(in, NbtAccounter.unlimitedHeap()));
            return Optional.of(template);
        } catch (IOException e) {
            // The game logs a failed read and gives empty instead of throwing.
            throw new UncheckedIOException("Cannot read structure template " + path, e);
        }
    }
}
