/*
 * A structure type that places one TemplePiece at the middle block of its starting chunk, one
 * block below the first free world-surface height. CODEC reads only the shared structure settings,
 * and type() links the structure to its registered StructureType.
 */
package dev.teldenex.memoryleak.worldgen;

import com.mojang.serialization.MapCodec;

import dev.teldenex.memoryleak.registry.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The server temple structure type: one {@link TemplePiece} whose floor origin is the
 * surface block at the centre of the chunk the structure starts in.
 */
public class TempleStructure extends Structure {

    public static final MapCodec<TempleStructure> CODEC = simpleCodec(TempleStructure::new);

    public TempleStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        int surface = context.chunkGenerator().getFirstFreeHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        // getFirstFreeHeight is the first free height above the surface, so a result of 70 puts
        // the floor origin on the top block at y 69.
        BlockPos floorOrigin = new BlockPos(x, surface - 1, z);
        // A stub is always returned, so this method never rejects a chunk itself.
        return Optional.of(new Structure.GenerationStub(floorOrigin,
                builder -> builder.addPiece(new TemplePiece(floorOrigin))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ML_TEMPLE_TYPE;
    }
}
