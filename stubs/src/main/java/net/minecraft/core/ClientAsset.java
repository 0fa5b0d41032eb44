// Stand-in for Minecraft's net.minecraft.core.ClientAsset: an asset of the client's resources named by id (e.g. a skin texture).
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    interface Texture extends ClientAsset {
        /** The texture file, e.g. {@code ns:textures/entity/x.png} for the id {@code ns:entity/x}. */
        Identifier texturePath();
    }

    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
        public ResourceTexture(Identifier id) {
            this(id, Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png"));
        }
    }
}
