// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
}
