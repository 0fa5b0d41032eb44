// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public enum Rotation {
    ;
}
