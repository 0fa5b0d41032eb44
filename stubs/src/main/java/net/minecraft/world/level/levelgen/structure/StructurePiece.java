// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
}
