// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager, reduced to the one thing the stand-in does
// with textures: look the file up on the class path. A texture of a mod (any namespace but minecraft, whose assets the
// stand-in does not ship) that is missing fails loudly here; this is the only place that check lives.
package net.minecraft.client.renderer.texture;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;

public final class TextureManager {
    private static final Set<Identifier> FOUND = ConcurrentHashMap.newKeySet();

    private TextureManager() {}

    /** {@code id} is a full texture path, e.g. {@code memoryleak:textures/entity/ghost.png} -> assets/memoryleak/textures/... */
    public static void requireTexture(Identifier id) {
        if (Identifier.DEFAULT_NAMESPACE.equals(id.getNamespace()) || FOUND.contains(id)) return;
        String file = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = TextureManager.class.getClassLoader();
        if (loader.getResource(file) == null) {
            throw new IllegalStateException("Missing texture " + id + ": no " + file + " on the class path");
        }
        FOUND.add(id);
    }
}
