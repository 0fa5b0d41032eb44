// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (plain stand-in, written from the mod's calls).
package net.minecraft.world.damagesource;

public class DamageSources {
}
