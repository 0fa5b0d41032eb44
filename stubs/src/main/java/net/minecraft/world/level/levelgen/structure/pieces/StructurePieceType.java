// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.levelgen.structure.pieces;

public interface StructurePieceType {
}
