// Stand-in for Minecraft's net.minecraft.world.level.StructureManager: the structure starts placed in one level,
// found again by position.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private record Placed(Holder<Structure> structure, StructureStart start) {}

    private final List<Placed> placed = new ArrayList<>();

    /** Records a start placed in this level (by /place structure or world generation). */
    public void addStart(Holder<Structure> structure, StructureStart start) {
        placed.add(new Placed(structure, start));
    }

    /** The start of a matching structure with a piece whose box holds pos, else StructureStart.INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> structureFilter) {
        for (Placed p : placed) {
            if (structureFilter.test(p.structure()) && p.start().isValid() && p.start().hasPieceAt(pos)) return p.start();
        }
        return StructureStart.INVALID_START;
    }
}
