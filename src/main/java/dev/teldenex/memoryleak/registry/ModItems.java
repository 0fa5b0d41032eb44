/*
 * Registers four items and a creative tab that lists them. Each item goes through the private
 * helper, which builds a key from the name, stamps it onto the properties, constructs the item
 * with the given factory and registers it. The tab is registered last and reads the item fields
 * when its icon and contents are produced.
 */
package dev.teldenex.memoryleak.registry;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.item.MemoryCoreItem;
import dev.teldenex.memoryleak.item.PlagueStoneLightItem;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ModItems {

    /**
     * Assigned by register(); null before it runs.
     */
    public static Item INFECTED_RESIDUE;
    public static Item INFECTED_DIAMOND;
    public static Item MEMORY_CORE;
    public static Item PLAGUE_STONE_LIGHT;
    public static CreativeModeTab CREATIVE_TAB;

    private ModItems() {}

    public static void register() {
        INFECTED_RESIDUE = register("infected_residue", Item::new, new Item.Properties());
        INFECTED_DIAMOND = register("infected_diamond", Item::new, new Item.Properties());
        // Stacks of one only, and the dropped item does not burn in fire or lava.
        MEMORY_CORE      = register("memory_core",
            MemoryCoreItem::new,
            new Item.Properties().stacksTo(1).fireResistant());
        // Stacks cap at 16 instead of the default.
        PLAGUE_STONE_LIGHT = register("plague_stone_light",
            PlagueStoneLightItem::new,
            new Item.Properties().stacksTo(16));

        ResourceKey<CreativeModeTab> tabKey = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, MemoryLeak.id("memoryleak"));

        // Placed in the top row, first column. The icon is a supplier, so its stack is built
        // later, after MEMORY_CORE has been assigned.
        CREATIVE_TAB = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, tabKey,
            CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                .title(Component.translatable("itemGroup.memoryleak.main"))
                .icon(() -> new ItemStack(MEMORY_CORE))
                .displayItems((params, output) -> {
                    // The lambda reads the static fields when the tab's contents are built, so it
                    // relies on register() having finished; items appear in this order.
                    output.accept(INFECTED_RESIDUE);
                    output.accept(INFECTED_DIAMOND);
                    output.accept(MEMORY_CORE);
                    output.accept(PLAGUE_STONE_LIGHT);
                })
                .build());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, MemoryLeak.id(name));
        // setId runs before the factory, so the item is constructed with the same key it is then
        // registered under.
        Item item = factory.apply(props.setId(key));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}
