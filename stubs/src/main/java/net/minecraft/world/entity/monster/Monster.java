// Stand-in for Minecraft's net.minecraft.world.entity.monster.Monster (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.monster;

public abstract class Monster extends net.minecraft.world.entity.PathfinderMob {
}
