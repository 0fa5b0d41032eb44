// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.player;

public class Inventory implements net.minecraft.world.Container {
}
