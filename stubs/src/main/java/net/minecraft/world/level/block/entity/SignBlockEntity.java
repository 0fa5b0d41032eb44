// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignBlockEntity (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block.entity;

public class SignBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity {
}
