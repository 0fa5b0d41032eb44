// Stand-in for Fabric Loader's net.fabricmc.loader.impl.FabricLoaderImpl: game folder and the mods the launcher found.
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir = Path.of("run").toAbsolutePath().normalize();
    private final List<ModJson> mods = new ArrayList<>();

    private FabricLoaderImpl() {
    }

    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public void setMods(List<ModJson> found) {
        mods.clear();
        mods.addAll(found);
    }

    public List<ModJson> getMods() {
        return mods;
    }

    /** Class names of every mod's entrypoints under {@code key} ("main", "client"), in mod order. */
    public List<String> getEntrypoints(String key) {
        List<String> out = new ArrayList<>();
        for (ModJson mod : mods) out.addAll(mod.entrypoints(key));
        return out;
    }
}
