// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity;

public abstract class LivingEntity extends net.minecraft.world.entity.Entity {
}
