// Stand-in for Minecraft's net.minecraft.core.particles.ColorParticleOption (plain stand-in, written from the mod's calls).
package net.minecraft.core.particles;

public class ColorParticleOption implements net.minecraft.core.particles.ParticleOptions {
}
