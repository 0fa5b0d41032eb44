// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext: what
// saving or loading a piece may need (the registries).
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;

public record StructurePieceSerializationContext(RegistryAccess registryAccess) {
}
