// Stand-in for Minecraft's net.minecraft.world.ContainerHelper: a container's items as NBT, the non-empty slots as
// [{Slot, id, count, components}], for block entities and the player's inventory alike.
package net.minecraft.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ListTag saveAllItems(Container container) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty()) continue;
            CompoundTag item = (CompoundTag) ItemStack.CODEC.encode(stack);
            item.putByte("Slot", (byte) slot);
            items.add(item);
        }
        return items;
    }

    /** Empties the container, then fills the listed slots. */
    public static void loadAllItems(Tag items, Container container) {
        container.clearContent();
        if (!(items instanceof ListTag list)) return;
        for (Tag t : list) {
            CompoundTag item = (CompoundTag) t;
            container.setItem(item.getByteOr("Slot", (byte) 0) & 0xFF, ItemStack.CODEC.decode(item));
        }
    }
}
