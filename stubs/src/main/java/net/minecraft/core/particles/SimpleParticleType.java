// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType (plain stand-in, written from the mod's calls).
package net.minecraft.core.particles;

public class SimpleParticleType extends net.minecraft.core.particles.ParticleType<net.minecraft.core.particles.SimpleParticleType> implements net.minecraft.core.particles.ParticleOptions {
}
