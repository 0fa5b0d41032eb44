// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
}
