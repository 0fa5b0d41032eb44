// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block.entity;

public class ChestBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity implements net.minecraft.world.Container {
}
