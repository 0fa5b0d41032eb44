// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance (plain stand-in, written from the mod's calls).
package net.minecraft.world.effect;

public class MobEffectInstance {
}
