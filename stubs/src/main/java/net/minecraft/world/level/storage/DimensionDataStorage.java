// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: SavedData cache over a data folder;
// each one lives in <dataFolder>/<id path>.dat as gzip NBT {data: <codec output>}.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("DimensionDataStorage");
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(SavedDataType<?> type) {
        return dataFolder.resolve(type.id().getPath() + ".dat");
    }

    /** The cached value, else the one decoded from its file, else a fresh one (marked dirty so it gets saved). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data != null) return data;
        data = load(type);
        if (data == null) {
            data = type.constructor().get();
            data.setDirty();
        }
        cache.put(type, data);
        return data;
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path f = file(type);
        if (!Files.isRegularFile(f)) return null;
        try {
            Tag data = NbtIo.readCompressed(f, NbtAccounter.unlimitedHeap()).get("data");
            if (data == null) throw new IOException("no \"data\" tag");
            return type.codec().decode(data);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not load saved data {} from {}", type.id(), f, e);
            return null;
        }
    }

    /** Writes every dirty SavedData (through a temp file) and clears its dirty flag. */
    public void save() {
        for (Map.Entry<SavedDataType<?>, SavedData> e : cache.entrySet()) {
            if (e.getValue().isDirty()) write(e.getKey(), e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        Path f = file(type);
        try {
            // Only data goes into the root, while the game also stores a DataVersion there and
            // runs its data fixers by it when loading.
            CompoundTag root = new CompoundTag();
            root.put("data", type.codec().encode((T) data));
            Files.createDirectories(f.getParent());
            Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
            NbtIo.writeCompressed(root, tmp);
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            data.setDirty(false);
        } catch (IOException | RuntimeException ex) {
            LOGGER.error("Could not save saved data {} to {}", type.id(), f, ex);
        }
    }
}
