// Stand-in for Minecraft's net.minecraft.world.level.StructureManager: the structure starts of one level, found by
// position. Starts come from world generation, which places no structures in this flat world, and /place structure
// records none (as in the game): so no position lies in a structure.
package net.minecraft.world.level;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    /** The start of a matching structure with a piece whose box holds pos: none here, so StructureStart.INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> structureFilter) {
        return StructureStart.INVALID_START;
    }
}
