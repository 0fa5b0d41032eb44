// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackRepository: the client's resource packs (the
// built-in ones, plus each folder or .zip in <gameDir>/resourcepacks as "file/<name>") and which are selected, in order.
// Required packs stay selected; unknown ids are ignored.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class PackRepository {
    private final Path packFolder;
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<Pack> selected = new ArrayList<>();

    public PackRepository(Path packFolder) {
        this.packFolder = packFolder;
        reload();
        setSelected(List.of("vanilla"));
    }

    /** Finds the packs again; selected packs that are gone are dropped. */
    public void reload() {
        available.clear();
        add(new Pack("vanilla", "Default", true, PackSource.BUILT_IN));
        add(new Pack("programmer_art", "Programmer Art", false, PackSource.BUILT_IN));
        add(new Pack("high_contrast", "High Contrast", false, PackSource.BUILT_IN));
        // Any folder or .zip is listed with its file name as title; vanilla reads each pack's
        // pack.mcmeta for its title and skips entries without valid metadata.
        if (packFolder != null && Files.isDirectory(packFolder)) {
            try (Stream<Path> files = Files.list(packFolder)) {
                files.sorted().forEach(p -> {
                    String name = p.getFileName().toString();
                    if (Files.isDirectory(p) || name.endsWith(".zip")) {
                        add(new Pack("file/" + name, name, false, PackSource.DEFAULT));
                    }
                });
            } catch (IOException e) {
                // A listing failure throws here; vanilla logs it and goes on without the folder's
                // packs.
                throw new IllegalStateException("Cannot list resource packs in " + packFolder, e);
            }
        }
        setSelected(getSelectedIds());
    }

    private void add(Pack pack) {
        available.put(pack.getId(), pack);
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available.keySet());
    }

    public boolean isAvailable(String id) {
        return available.containsKey(id);
    }

    public void setSelected(Collection<String> ids) {
        Set<Pack> packs = new LinkedHashSet<>();
        for (Pack pack : available.values()) if (pack.isRequired()) packs.add(pack);
        for (String id : ids) {
            Pack pack = available.get(id);
            if (pack != null) packs.add(pack);
        }
        selected.clear();
        selected.addAll(packs);
    }

    public Collection<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (Pack pack : selected) ids.add(pack.getId());
        return ids;
    }

    public Collection<Pack> getSelectedPacks() {
        return List.copyOf(selected);
    }
}
