// Stand-in for Minecraft's net.minecraft.world.item.Item: a kind of item; toString is its registry id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.id = properties.id;
        this.maxStackSize = properties.maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return id != null ? id.identifier().toString() : String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** Item settings. fireResistant is accepted but changes nothing: nothing burns in this stand-in. */
    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties fireResistant() {
            return this;
        }
    }
}
