// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots (0-8 hotbar), 4 armour slots (36-39) and
// the offhand (40) as one plain list; `selected` is the held hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    private static final int SIZE = 41;

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(SIZE, ItemStack.EMPTY));
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SIZE ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SIZE) items.set(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    @Override
    public void setChanged() {
    }

    /** Copies every slot and the selection from another inventory (respawn keeping items). */
    public void replaceWith(Inventory other) {
        for (int i = 0; i < SIZE; i++) items.set(i, other.getItem(i));
        selected = other.selected;
    }
}
