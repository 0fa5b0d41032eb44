// Stand-in for Minecraft's net.minecraft.core.ClientAsset: an asset of the client's resources named by id (e.g. a skin texture).
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    interface Texture extends ClientAsset {
    }

    record ResourceTexture(Identifier id) implements Texture {
    }
}
