// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (plain stand-in, written from the mod's calls).
package net.minecraft.core.particles;

public final class ParticleTypes {
}
