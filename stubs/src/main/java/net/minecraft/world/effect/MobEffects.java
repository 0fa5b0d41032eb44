// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects (plain stand-in, written from the mod's calls).
package net.minecraft.world.effect;

public final class MobEffects {
}
