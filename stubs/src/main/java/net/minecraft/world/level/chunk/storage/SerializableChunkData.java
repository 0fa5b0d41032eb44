// Stand-in for Minecraft's net.minecraft.world.level.chunk.storage.SerializableChunkData: one chunk of a level as the NBT
// the game keeps in region files: xPos, zPos, its 16-high sections (block states as a palette of {Name, Properties} and,
// when there are two or more, palette indices packed in longs of at least 4 bits each, index y << 8 | z << 4 | x) and its
// block entities.
package net.minecraft.world.level.chunk.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SerializableChunkData {
    private static final int SECTION_BLOCKS = 4096;

    private SerializableChunkData() {
    }

    private static int bits(int paletteSize) {
        return Math.max(4, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
    }

    /** The whole chunk, every section from the level's bottom to its top. */
    public static CompoundTag write(ServerLevel level, ChunkPos pos) {
        CompoundTag chunk = new CompoundTag();
        chunk.putInt("xPos", pos.x);
        chunk.putInt("zPos", pos.z);
        chunk.putInt("yPos", level.getMinY() >> 4);
        chunk.putString("Status", "minecraft:full");
        ListTag sections = new ListTag();
        for (int sy = level.getMinY() >> 4; sy <= level.getMaxY() >> 4; sy++) {
            Map<BlockState, Integer> palette = new LinkedHashMap<>();
            int[] indices = new int[SECTION_BLOCKS];
            for (int i = 0; i < SECTION_BLOCKS; i++) {
                BlockPos at = new BlockPos((pos.x << 4) + (i & 15), (sy << 4) + (i >> 8), (pos.z << 4) + (i >> 4 & 15));
                indices[i] = palette.computeIfAbsent(level.getBlockState(at), s -> palette.size());
            }
            ListTag paletteTag = new ListTag();
            for (BlockState state : palette.keySet()) paletteTag.add(NbtUtils.writeBlockState(state));
            CompoundTag states = new CompoundTag();
            states.put("palette", paletteTag);
            if (palette.size() > 1) {
                int bits = bits(palette.size()), perLong = 64 / bits;
                long[] data = new long[(SECTION_BLOCKS + perLong - 1) / perLong];
                for (int i = 0; i < SECTION_BLOCKS; i++) data[i / perLong] |= (long) indices[i] << (i % perLong * bits);
                states.put("data", new LongArrayTag(data));
            }
            CompoundTag section = new CompoundTag();
            section.putByte("Y", (byte) sy);
            section.put("block_states", states);
            sections.add(section);
        }
        chunk.put("sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity be : level.getChunk(pos.x, pos.z).getBlockEntities().values()) {
            blockEntities.add(be.saveWithFullMetadata());
        }
        chunk.put("block_entities", blockEntities);
        return chunk;
    }

    /** Sets the chunk's blocks into the level (those of the generated ground change nothing), then its block entities. */
    public static void read(ServerLevel level, CompoundTag chunk) {
        int x0 = chunk.getIntOr("xPos", 0) << 4, z0 = chunk.getIntOr("zPos", 0) << 4;
        for (Tag t : list(chunk, "sections")) {
            CompoundTag section = (CompoundTag) t;
            CompoundTag states = section.getCompoundOrEmpty("block_states");
            ListTag paletteTag = list(states, "palette");
            if (paletteTag.isEmpty()) continue;
            BlockState[] palette = new BlockState[paletteTag.size()];
            for (int p = 0; p < palette.length; p++) {
                palette[p] = NbtUtils.readBlockState(BuiltInRegistries.BLOCK, (CompoundTag) paletteTag.get(p));
            }
            // a section of one block state has no data: every index is 0
            long[] data = states.get("data") instanceof LongArrayTag l ? l.getAsLongArray() : new long[SECTION_BLOCKS];
            int bits = bits(palette.length), perLong = 64 / bits, y0 = section.getByteOr("Y", (byte) 0) << 4;
            for (int i = 0; i < SECTION_BLOCKS; i++) {
                int p = (int) (data[i / perLong] >>> (i % perLong * bits) & ((1L << bits) - 1));
                level.setBlock(new BlockPos(x0 + (i & 15), y0 + (i >> 8), z0 + (i >> 4 & 15)), palette[p], 2);
            }
        }
        for (Tag t : list(chunk, "block_entities")) {
            CompoundTag tag = (CompoundTag) t;
            BlockPos at = new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0));
            BlockEntity be = level.getBlockEntity(at);
            if (be != null) be.loadWithComponents(tag);
        }
    }

    private static ListTag list(CompoundTag tag, String key) {
        return tag.get(key) instanceof ListTag l ? l : new ListTag();
    }
}
