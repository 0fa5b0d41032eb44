package dev.teldenex.memoryleak.item;

import net.minecraft.world.item.Item;

/** The memory core: a single, fire-resistant keepsake of the dying world. */
public class MemoryCoreItem extends Item {
    public MemoryCoreItem(Item.Properties properties) {
        super(properties);
    }
}
