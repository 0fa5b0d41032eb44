/*
 * Registers the temple's structure piece type and its structure type, both under the id
 * "ml_temple" in their separate registries. The fields are null until register() runs.
 */
package dev.teldenex.memoryleak.registry;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.worldgen.TemplePiece;
import dev.teldenex.memoryleak.worldgen.TempleStructure;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class ModStructures {

    public static StructureType<TempleStructure> ML_TEMPLE_TYPE;
    public static StructurePieceType ML_TEMPLE_PIECE;

    private ModStructures() {}

    public static void register() {
        // The cast selects the ContextlessType interface, whose loader receives no structure
        // context, so TemplePiece::new has to match that narrower signature.
        ML_TEMPLE_PIECE = Registry.register(
                BuiltInRegistries.STRUCTURE_PIECE,
                MemoryLeak.id("ml_temple"),
                (StructurePieceType.ContextlessType) TemplePiece::new);

        // The supplier hands back TempleStructure.CODEC, which the game uses to read and write
        // structures of this type.
        ML_TEMPLE_TYPE = Registry.register(
                BuiltInRegistries.STRUCTURE_TYPE,
                MemoryLeak.id("ml_temple"),
                () -> TempleStructure.CODEC);
    }
}
