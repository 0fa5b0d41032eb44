// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity: a block entity with item slots
// (saved as its "Items").
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items;

    public BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        // An out-of-range slot gives EMPTY here, while Minecraft's item list throws.
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Unlike Minecraft, the stack size is not capped here.
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        tag.put("Items", ContainerHelper.saveAllItems(this));
    }

    @Override
    protected void loadAdditional(CompoundTag tag) {
        ContainerHelper.loadAllItems(tag.get("Items"), this);
    }
}
