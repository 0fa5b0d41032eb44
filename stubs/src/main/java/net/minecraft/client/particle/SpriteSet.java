// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet: the sprites (animation frames or variants) of a particle type.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(RandomSource random);

    TextureAtlasSprite first();
}
