// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackSource: where a pack comes from (DEFAULT = a pack
// the player added to the resourcepacks folder).
package net.minecraft.server.packs.repository;

public final class PackSource {
    public static final PackSource DEFAULT = new PackSource("default");
    public static final PackSource BUILT_IN = new PackSource("built-in");

    private final String name;

    private PackSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
