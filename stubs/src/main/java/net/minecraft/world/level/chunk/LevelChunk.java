// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a view of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Map<BlockPos, BlockEntity> blockEntities;

    /** blockEntities: the level's block entities inside this column, as the level hands them over. */
    public LevelChunk(Map<BlockPos, BlockEntity> blockEntities) {
        this.blockEntities = blockEntities;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
