// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the vanilla particle types the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType DAMAGE_INDICATOR = simple("damage_indicator");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final ParticleType<ColorParticleOption> FLASH =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace("flash"), new ParticleType<>(false));
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType SCULK_CHARGE_POP = simple("sculk_charge_pop");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SOUL = simple("soul");

    private ParticleTypes() {
    }

    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
