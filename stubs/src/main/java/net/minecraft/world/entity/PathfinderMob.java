// Stand-in for Minecraft's net.minecraft.world.entity.PathfinderMob (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity;

public abstract class PathfinderMob extends net.minecraft.world.entity.Mob {
}
