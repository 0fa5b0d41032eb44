// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelResource: a path inside the world folder
// (MinecraftServer.getWorldPath resolves it; the mod reads ROOT reflectively).
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
