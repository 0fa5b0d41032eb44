// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity;

public enum MobCategory {
    ;
}
