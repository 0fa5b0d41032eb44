// Stand-in for Fabric API's net.fabricmc.fabric.api.particle.v1.FabricParticleTypes (plain stand-in, written from the mod's calls).
package net.fabricmc.fabric.api.particle.v1;

public final class FabricParticleTypes {
}
