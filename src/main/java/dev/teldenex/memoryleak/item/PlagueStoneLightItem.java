package dev.teldenex.memoryleak.item;

import net.minecraft.world.item.Item;

/** Plague stone light: a pale light taken from the rot. */
public class PlagueStoneLightItem extends Item {
    public PlagueStoneLightItem(Item.Properties properties) {
        super(properties);
    }
}
