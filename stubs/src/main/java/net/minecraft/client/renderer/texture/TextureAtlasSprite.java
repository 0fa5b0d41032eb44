// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: one named image on a texture atlas
// (e.g. a particle frame); the stand-in keeps only its name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier name;

    /** {@code name} as in particle descriptions, e.g. memoryleak:rot_spore_0 (file textures/particle/rot_spore_0.png). */
    public TextureAtlasSprite(Identifier name) {
        this.name = name;
    }

    public Identifier name() {
        return name;
    }

    @Override
    public String toString() {
        return "Sprite[" + name + "]";
    }
}
