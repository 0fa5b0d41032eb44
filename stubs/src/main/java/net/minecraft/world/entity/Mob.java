// Stand-in for Minecraft's net.minecraft.world.entity.Mob (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity;

public abstract class Mob extends net.minecraft.world.entity.LivingEntity {
}
