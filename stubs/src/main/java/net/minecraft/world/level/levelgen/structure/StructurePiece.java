// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece: one part of a structure, with its
// box and orientation; postProcess builds it into a level, clipped to the chunk box it is given.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Rebuilds the common part of a piece from a tag written by createTag. */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getIntOr("GD", 0), new BoundingBox(tag.getIntOr("BBMinX", 0), tag.getIntOr("BBMinY", 0),
                tag.getIntOr("BBMinZ", 0), tag.getIntOr("BBMaxX", 0), tag.getIntOr("BBMaxY", 0), tag.getIntOr("BBMaxZ", 0)));
        int o = tag.getIntOr("O", -1);
        setOrientation(o < 0 ? null : Direction.from2DDataValue(o));
    }

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.STRUCTURE_PIECE.getKey(type)));
        tag.putInt("GD", genDepth);
        tag.putInt("O", orientation == null ? -1 : orientation.get2DDataValue());
        // The box goes in as six BBMin/BBMax ints, where the game writes one BB int array, and the
        // tag constructor here reads only these six keys.
        tag.putInt("BBMinX", boundingBox.minX());
        tag.putInt("BBMinY", boundingBox.minY());
        tag.putInt("BBMinZ", boundingBox.minZ());
        tag.putInt("BBMaxX", boundingBox.maxX());
        tag.putInt("BBMaxY", boundingBox.maxY());
        tag.putInt("BBMaxZ", boundingBox.maxZ());
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos referencePos);

    public StructurePieceType getType() {
        return type;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public void setOrientation(Direction orientation) {
        this.orientation = orientation;
    }

    // Local piece coordinates to world ones. With no orientation they are world coordinates already.
    protected int getWorldX(int x, int z) {
        if (orientation == null) return x;
        return switch (orientation) {
            case NORTH, SOUTH -> boundingBox.minX() + x;
            case WEST -> boundingBox.maxX() - z;
            case EAST -> boundingBox.minX() + z;
            default -> x;
        };
    }

    protected int getWorldY(int y) {
        return orientation == null ? y : y + boundingBox.minY();
    }

    protected int getWorldZ(int x, int z) {
        if (orientation == null) return z;
        return switch (orientation) {
            case NORTH -> boundingBox.maxZ() - z;
            case SOUTH -> boundingBox.minZ() + z;
            case WEST, EAST -> boundingBox.minZ() + x;
            default -> z;
        };
    }

    protected BlockPos getWorldPos(int x, int y, int z) {
        return new BlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
    }

    /** Sets a block if its world position lies inside the box (the chunk being built). */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        // The state is set as given, while the game's placeBlock first mirrors and rotates it to
        // match the piece's orientation, which setOrientation here only stores.
        if (box.isInside(pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /** Places a chest bound to a loot table, if inside the box and not a chest already. */
    protected boolean createChest(WorldGenLevel level, BoundingBox box, RandomSource random, int x, int y, int z,
            ResourceKey<LootTable> lootTable) {
        BlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos) || level.getBlockState(pos).is(Blocks.CHEST)) return false;
        // The chest gets its default state, while the game's createChest first turns it with
        // reorient to suit the blocks around it.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) chest.setLootTable(lootTable, random.nextLong());
        return true;
    }
}
