// Stand-in for Minecraft's net.minecraft.world.entity.monster.RangedAttackMob (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
