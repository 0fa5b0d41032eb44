// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureType (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure;

public interface StructureType<S extends net.minecraft.world.level.levelgen.structure.Structure> {
}
