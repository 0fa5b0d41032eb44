// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType (plain stand-in, written from the mod's calls).
package net.minecraft.core.particles;

public class ParticleType<T extends net.minecraft.core.particles.ParticleOptions> {
}
