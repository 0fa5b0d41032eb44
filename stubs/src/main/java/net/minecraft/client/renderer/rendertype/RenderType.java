// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: how a model or quad is drawn (a named
// pipeline) and with which texture; making one looks the texture up (TextureManager.requireTexture).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final Identifier texture;

    RenderType(String name, Identifier texture) {
        TextureManager.requireTexture(texture);
        this.name = name;
        this.texture = texture;
    }

    public String name() {
        return name;
    }

    public Identifier texture() {
        return texture;
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
