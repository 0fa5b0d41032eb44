// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (plain stand-in, written from the mod's calls).
package net.minecraft.world.level;

public class StructureManager {
}
