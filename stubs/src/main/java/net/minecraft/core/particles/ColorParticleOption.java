// Stand-in for Minecraft's net.minecraft.core.particles.ColorParticleOption: a particle type plus an ARGB colour.
package net.minecraft.core.particles;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    /** An RGB colour without alpha is taken as opaque. */
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, (color & 0xFF000000) == 0 ? color | 0xFF000000 : color);
    }

    public int getColor() {
        return color;
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + String.format("{color=#%08X}", color);
    }
}
