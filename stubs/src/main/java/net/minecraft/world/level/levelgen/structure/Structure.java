// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: a structure kind that picks where it
// starts in a chunk (findGenerationPoint) and lays out its pieces; generate(...) is the path /place structure uses.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** The codec of a structure with no data beyond its settings (which this stand-in does not model). */
    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return MapCodec.unit(() -> factory.apply(new StructureSettings()));
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** Lays the structure out from chunkPos; INVALID_START when it finds no place or makes no piece. */
    public StructureStart generate(ChunkGenerator generator, LevelHeightAccessor heightAccessor, ChunkPos chunkPos, long seed) {
        RandomSource random = RandomSource.create(seed ^ (chunkPos.x * 341873128712L + chunkPos.z * 132897987541L));
        GenerationContext context = new GenerationContext(chunkPos, generator, heightAccessor, new RandomState(seed), random, seed);
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        return builder.isEmpty() ? StructureStart.INVALID_START : new StructureStart(builder.build());
    }

    /** Biomes, step, spawn overrides and terrain adaptation in the game; nothing here uses them. */
    public record StructureSettings() {
    }

    public record GenerationContext(ChunkPos chunkPos, ChunkGenerator chunkGenerator, LevelHeightAccessor heightAccessor,
            RandomState randomState, RandomSource random, long seed) {
    }

    /** Where the structure starts, and how it adds its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
