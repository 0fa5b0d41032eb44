// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: extra data kept at one block position.
// Made by Block.newBlockEntity when a level sets a state whose block has one.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos worldPosition;
    private BlockState blockState;
    private Level level;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    /** The level this entity lives in; set by the level when it creates the entity. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** The level calls this when a new state of the same block is set here (the entity is kept). */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** Marks the data changed; block entities are not written to disk by this stand-in, so nothing more happens. */
    public void setChanged() {
    }
}
