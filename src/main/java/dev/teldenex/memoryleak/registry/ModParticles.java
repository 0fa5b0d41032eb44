/*
 * Registers one simple particle type in a static initializer; calling the empty register() loads
 * the class and so triggers that registration.
 */
package dev.teldenex.memoryleak.registry;

import dev.teldenex.memoryleak.MemoryLeak;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ModParticles {

    public static final SimpleParticleType ROT_SPORE = Registry.register(
        BuiltInRegistries.PARTICLE_TYPE,
        MemoryLeak.id("rot_spore"),
        FabricParticleTypes.simple(true));

    private ModParticles() {}

    public static void register() {
    }
}
