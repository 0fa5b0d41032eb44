// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart: the pieces one structure laid
// out from a chunk; placeInChunk/placeAll build them into a level.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(List.of());

    private final List<StructurePiece> pieces;

    public StructureStart(List<StructurePiece> pieces) {
        this.pieces = List.copyOf(pieces);
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    /** The box around every piece (only for a valid start). */
    public BoundingBox getBoundingBox() {
        BoundingBox box = pieces.get(0).getBoundingBox();
        for (StructurePiece p : pieces) box = box.encapsulate(p.getBoundingBox());
        return box;
    }

    public boolean hasPieceAt(BlockPos pos) {
        for (StructurePiece p : pieces) {
            if (p.getBoundingBox().isInside(pos)) return true;
        }
        return false;
    }

    /** Builds the part of every piece that falls inside chunkBox (one chunk's column). */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos) {
        BoundingBox first = pieces.get(0).getBoundingBox();
        BlockPos reference = new BlockPos((first.minX() + first.maxX()) / 2, first.minY(), (first.minZ() + first.maxZ()) / 2);
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                piece.postProcess(level, structureManager, generator, random, chunkBox, chunkPos, reference);
            }
        }
    }

    /** Builds the whole structure, chunk by chunk, as /place structure does. */
    public void placeAll(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random) {
        BoundingBox box = getBoundingBox();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                BoundingBox chunkBox = new BoundingBox(cx << 4, level.getMinY(), cz << 4, (cx << 4) + 15, level.getMaxY(), (cz << 4) + 15);
                placeInChunk(level, structureManager, generator, random, chunkBox, new ChunkPos(cx, cz));
            }
        }
    }
}
