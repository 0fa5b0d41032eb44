// Stand-in for Minecraft's net.minecraft.client.particle.SingleQuadParticle: a particle drawn as one camera-facing textured
// quad of quadSize, tinted rCol/gCol/bCol/alpha, in the layer getLayer() names.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                 TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected abstract Layer getLayer();

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    @Override
    public Particle scale(float factor) {
        quadSize *= factor;
        return this;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void pickSprite(SpriteSet sprites) {
        setSprite(sprites.get(random));
    }

    /** Which pass draws the quad: opaque (cut-out) or translucent (blended, uses alpha). */
    public enum Layer {
        OPAQUE, TRANSLUCENT
    }
}
