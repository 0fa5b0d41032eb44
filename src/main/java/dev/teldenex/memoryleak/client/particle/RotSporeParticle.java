/*
 * A small translucent particle that drifts slowly upward, sways at random and fades out over 40 to
 * 79 ticks. The Provider keeps the sprite set and builds each particle from it. The constructor
 * damps the given velocity and randomizes size, tint and lifetime, and tick then adds sway and
 * lowers alpha in step with age.
 */
package dev.teldenex.memoryleak.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * A rot spore: a small, sickly green-grey mote that drifts up out of rotting
 * blocks and mobs, sways, and fades out.
 */
public class RotSporeParticle extends SingleQuadParticle {

    RotSporeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        // The sprite is chosen with a fresh RandomSource, not with the particle's own random.
        super(level, x, y, z, xd, yd, zd, sprites.get(RandomSource.create()));
        this.xd = xd * 0.3 + (this.random.nextDouble() - 0.5) * 0.01;
        // The incoming velocity is scaled to 30%, and an upward push of 0.004 to 0.010 is added to
        // y.
        this.yd = yd * 0.3 + 0.004 + this.random.nextDouble() * 0.006;
        this.zd = zd * 0.3 + (this.random.nextDouble() - 0.5) * 0.01;
        this.gravity = -0.002F;               // spores rise slowly
        this.friction = 0.96F;
        // 40 + nextInt(40) gives a lifetime of 40..79 ticks.
        this.lifetime = 40 + this.random.nextInt(40);
        this.quadSize = 0.04F + this.random.nextFloat() * 0.04F;
        float shade = 0.35F + this.random.nextFloat() * 0.2F;
        // Green stays the strongest channel: a shade of 0.45 gives the colour 0.36, 0.45, 0.27.
        setColor(shade * 0.8F, shade, shade * 0.6F);
        setAlpha(0.9F);
    }

    @Override
    public void tick() {
        super.tick();
        this.xd += (this.random.nextDouble() - 0.5) * 0.002;   // sway
        this.zd += (this.random.nextDouble() - 0.5) * 0.002;
        // Alpha falls linearly from 0.9 with age: at age 30 of a 60-tick lifetime it is 0.45.
        setAlpha(0.9F * (1.0F - (float) this.age / this.lifetime));
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    /** Creates rot spores from the particle type's sprite set. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            // Each call builds a new particle that shares this provider's sprite set.
            return new RotSporeParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
