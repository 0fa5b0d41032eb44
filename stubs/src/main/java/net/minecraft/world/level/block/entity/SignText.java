// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignText (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block.entity;

public class SignText {
}
