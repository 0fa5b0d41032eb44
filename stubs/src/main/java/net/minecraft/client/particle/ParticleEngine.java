// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: the client's live particles. createParticle asks the
// provider registered for the option's type (Fabric's ParticleProviderRegistry; types without one are not shown), tick()
// ages and moves them and drops expired ones, extract() counts what a frame draws per quad layer.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private static final int MAX_PARTICLES = 16384;
    private final Minecraft minecraft;
    private final RandomSource random = RandomSource.create();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel particlesLevel;
    private int created;

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** One particle in the client's current level, or null (no level, no provider for the type, or the provider declined). */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z,
                                                            double xd, double yd, double zd) {
        ClientLevel level = minecraft.level;
        if (level == null) return null;
        ParticleProvider<T> provider = ParticleProviderRegistry.getInstance().provider((ParticleType<T>) options.getType());
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) {
        if (particle.level != particlesLevel) {
            particles.clear();
            particlesLevel = particle.level;
        }
        if (particles.size() >= MAX_PARTICLES) particles.remove(0);
        particles.add(particle);
        created++;
    }

    public void tick() {
        if (minecraft.level != particlesLevel) {
            particles.clear();
            particlesLevel = minecraft.level;
        }
        for (Particle particle : new ArrayList<>(particles)) {
            if (particle.isAlive()) particle.tick();
        }
        particles.removeIf(p -> !p.isAlive());
    }

    /** Live particles per draw layer ("OPAQUE", "TRANSLUCENT", or the class name for non-quad particles). */
    public Map<String, Integer> extract() {
        Map<String, Integer> layers = new TreeMap<>();
        for (Particle p : particles) {
            String layer = p instanceof SingleQuadParticle quad ? quad.getLayer().name() : p.getClass().getSimpleName();
            layers.merge(layer, 1, Integer::sum);
        }
        return layers;
    }

    public List<Particle> particles() {
        return Collections.unmodifiableList(particles);
    }

    /** Particles created since the start. */
    public int createdCount() {
        return created;
    }
}
