// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: extra data kept at one block position.
// Made by Block.newBlockEntity when a level sets a state whose block has one; saved with its chunk as {id, x, y, z, ...}.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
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

    /** Marks the data changed; the level writes every block entity when it saves, so nothing more happens. */
    public void setChanged() {
    }

    /** Its data with id and position; the id is its block's (this stand-in has no block entity types). */
    public final CompoundTag saveWithFullMetadata() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.BLOCK.getKey(blockState.getBlock()).toString());
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        saveAdditional(tag);
        return tag;
    }

    /** Takes back the data {@link #saveWithFullMetadata} wrote. */
    public final void loadWithComponents(CompoundTag tag) {
        loadAdditional(tag);
    }

    /** Subclasses write their own data here. */
    protected void saveAdditional(CompoundTag tag) {
    }

    protected void loadAdditional(CompoundTag tag) {
    }
}
