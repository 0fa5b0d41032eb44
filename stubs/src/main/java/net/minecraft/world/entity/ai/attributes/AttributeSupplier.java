// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
}
