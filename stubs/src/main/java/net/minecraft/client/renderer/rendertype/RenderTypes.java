// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes: the entity render types, one per
// (kind, texture), made on first use.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private RenderTypes() {}

    public static RenderType entityTranslucent(Identifier texture) {
        return get("entity_translucent", texture);
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return get("entity_cutout_no_cull", texture);
    }

    public static RenderType entityCutoutZOffset(Identifier texture, boolean outline) {
        return get(outline ? "entity_cutout_z_offset_outline" : "entity_cutout_z_offset", texture);
    }

    private static RenderType get(String name, Identifier texture) {
        String key = name + "|" + texture;
        RenderType type = CACHE.get(key);
        if (type == null) {
            // Making a type here throws when a mod texture file is missing from the class path;
            // Minecraft would instead draw its missing-texture pattern.
            type = new RenderType(name, texture);
            CACHE.put(key, type);
        }
        return type;
    }
}
