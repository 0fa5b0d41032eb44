// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack: a resource pack the repository knows about.
package net.minecraft.server.packs.repository;

public class Pack {
    private final String id;
    private final String title;
    private final boolean required;
    private final PackSource packSource;

    public Pack(String id, String title, boolean required, PackSource packSource) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.packSource = packSource;
    }

    public String getId() {
        return id;
    }

    /**
     * The title is a plain String here, while the library's Pack gives it as a Component.
     */
    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public PackSource getPackSource() {
        return packSource;
    }

    @Override
    public String toString() {
        return id;
    }
}
