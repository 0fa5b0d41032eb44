// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity;

public class LightningBolt extends net.minecraft.world.entity.Entity {
}
