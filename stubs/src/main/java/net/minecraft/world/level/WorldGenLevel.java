// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel: the level view structure pieces build into.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    BlockEntity getBlockEntity(BlockPos pos);
}
